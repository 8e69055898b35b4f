/*
 * Holds one promotion result: an id and slug, a reward amount with its currency, an error code and
 * message, and the product indexes that qualify for it. One of three constructors sets the fields,
 * then plusReward, qualification and rewardCurrency change them; all three synchronize on a
 * private lock and return this for chaining. Each added qualification is merged into an ordered
 * set of unique indexes, and relatedProductIndexes is rebuilt from that set. The object crosses
 * Android process boundaries as a Parcelable, so writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.microblink.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.core.internal.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Keep
@SuppressWarnings({"WeakerAccess", "JavadocReference"})
public final class Promotion implements Parcelable {
    @Nullable
    private final String slug;

    private final int errorCode;

    @Nullable
    private final String errorMessage;

    private final long id;

    @Nullable
    private BigDecimal reward;

    @Nullable
    private String rewardCurrency;

    @Nullable
    private List<Integer> relatedProductIndexes;

    // Starts as an empty list, and the Parcel constructor replaces it only with another new list,
    // so in the shown code it is never null; qualification() still handles null.
    @Nullable
    private List<List<Integer>> qualifications = new ArrayList<>();

    // Every index seen in any qualification; LinkedHashSet drops duplicates but keeps first-seen
    // order, which relatedProductIndexes copies. It is not written to the Parcel.
    private final Set<Integer> uniqueProductIndexes = new LinkedHashSet<>();

    // Private monitor shared by the three mutators, so concurrent calls on one instance cannot
    // interleave their read-modify-write steps.
    private final Object lock = new Object();

    /** Constructor used in case of error */
    public Promotion(long id, @Nullable String slug, int errorCode, @Nullable String errorMessage) {
        // Error results get a zero reward rather than null, and no currency.
        this(id, slug, BigDecimal.ZERO, null, errorCode, errorMessage);
    }

    public Promotion(long id, @Nullable String slug, @Nullable BigDecimal reward, @Nullable String rewardCurrency) {
        // Success results use error code 0 and a null message.
        this(id, slug, reward, rewardCurrency, 0, null);
    }

    public Promotion(long id, @Nullable String slug, @Nullable BigDecimal reward, @Nullable String rewardCurrency, int errorCode, @Nullable String errorMessage) {
        this.slug = slug;
        this.reward = reward;
        this.rewardCurrency = rewardCurrency;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.id = id;
    }

    // Reads fields in exactly the order writeToParcel writes them; changing one side without the
    // other shifts every later field. The reward comes back through Java serialization.
    public Promotion(@NonNull Parcel in) {
        slug = in.readString();
        reward = (BigDecimal) in.readSerializable();
        rewardCurrency = in.readString();
        errorCode = in.readInt();
        errorMessage = in.readString();
        // readList adds items into the list it is given, so a new list is created first.
        relatedProductIndexes = new ArrayList<>();
        in.readList(relatedProductIndexes, Integer.class.getClassLoader());
        id = in.readLong();
        qualifications = new ArrayList<>();
        in.readList(qualifications, Integer.class.getClassLoader());
    }

    public int errorCode() {
        return errorCode;
    }

    @Nullable
    public String errorMessage() {
        return errorMessage;
    }

    /**
     * Returns promotion id.
     */
    public long id() {
        return id;
    }

    /**
     * Adds the specified reward to this promotion.
     * @param newReward reward amount to be added.
     * @see #reward()
     * @return self
     */
    @SuppressWarnings("UnusedReturnValue")
    @NonNull
    public Promotion plusReward(@NonNull BigDecimal newReward) {
        synchronized (lock) {
            // A null reward takes the new amount as it is; otherwise BigDecimal.add returns a new
            // value, e.g. 1.50 plus 0.25 gives 1.75. Rewards from the error constructor are summed
            // starting from zero.
            this.reward = this.reward == null ? newReward : this.reward.add(newReward);
            return this;
        }
    }

    /**
     * Adds qualification rule to this promotion.
     * @param promotionQualification qualification rule.
     * @see #qualifications()
     * @return self
     */
    @SuppressWarnings("UnusedReturnValue")
    @NonNull
    public Promotion qualification(@NonNull List<Integer> promotionQualification) {
        synchronized (lock) {
            // A null or empty rule is ignored and leaves every field unchanged.
            if (!CollectionUtils.isNullOrEmpty(promotionQualification)) {
                if (qualifications == null)
                    qualifications = new ArrayList<>();
                qualifications.add(promotionQualification);
                // Walks every stored rule, not only the new one, so the set is rebuilt even when
                // it is empty after a Parcel read. Example: adding [2, 0] and then [0, 3] leaves
                // the set as {2, 0, 3}.
                for (List<Integer> qualification : qualifications) {
                    uniqueProductIndexes.addAll(qualification);
                }
                // A new list is made on each call, so a list returned earlier by
                // relatedProductIndexes is not changed by later calls.
                relatedProductIndexes = new ArrayList<>(uniqueProductIndexes);
            }
            return this;
        }
    }

    /**
     * Qualification rules of this promotion, each a list of product indexes.
     * @see #relatedProductIndexes()
     */
    @Nullable
    @SuppressWarnings({"WeakerAccess", "unused"})
    public List<List<Integer>> qualifications() {
        return qualifications;
    }

    /** Same as {@link #qualifications()} but without the nested structure. */
    @Nullable
    public List<Integer> relatedProductIndexes() {
        return relatedProductIndexes;
    }

    /**
     * Gets the reward for this promotion.
     */
    @Nullable
    public BigDecimal reward() {
        return reward;
    }

    /**
     * Gets the currency for this promotion.
     */
    @Nullable
    public String rewardCurrency() {
        return rewardCurrency;
    }

    /**
     * Returns promotion slug.
     */
    @Nullable
    public String slug() {
        return slug;
    }

    /**
     * Sets the reward currency of this promotion.
     * @param newRewardCurrency reward currency.
     * @see #rewardCurrency()
     * @return self
     */
    @SuppressWarnings("UnusedReturnValue")
    @NonNull
    public Promotion rewardCurrency(@NonNull String newRewardCurrency) {
        synchronized (lock) {
            this.rewardCurrency = newRewardCurrency;
            return this;
        }
    }

    @Override
    public String toString() {
        return "Promotion{" +
                "id=" + id +
                ", slug='" + slug + '\'' +
                ", reward=" + reward +
                ", rewardCurrency='" + rewardCurrency + '\'' +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", relatedProductIndexes=" + relatedProductIndexes +
                ", qualifications=" + qualifications +
                ", uniqueProductIndexes=" + uniqueProductIndexes +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(slug);
        dest.writeSerializable(reward);
        dest.writeString(rewardCurrency);
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeList(relatedProductIndexes);
        dest.writeLong(id);
        dest.writeList(qualifications);
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
