package app.lookbook.model

/**
 * This function returns OfferDetailsReceiptModel.rewardAmountText removing additional "+" sign.
 */
fun OfferDetailsReceiptModel.rewardAmountTextWithNoPlus(): String {
    // Removes every "+" in the text, not only a leading one; "+50" gives "50".
    return this.rewardAmountText.replace("+", "")
}
