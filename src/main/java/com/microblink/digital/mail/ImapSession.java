package com.microblink.digital.mail;

import androidx.annotation.NonNull;


import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.digital.BlinkReceiptDigitalSdk;
import com.microblink.digital.Host;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.AndTerm;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;

/**
 * This class encapsulates an IMAP session that holds the connection between your application and the IMAP server.
 */
public final class ImapSession {

    @androidx.annotation.Nullable public Store store;
    @NonNull public final FetchProfile fetchProfile;

    /**
     * Creates the store at once, so a missing imaps provider fails construction. The profile asks
     * for envelope, UID, headers and content in one fetch, so mapping does not need one round trip
     * per message.
     */
    public ImapSession() throws NoSuchProviderException {
        store = createStore();
        fetchProfile = new FetchProfile();        // set default fetch profile
        fetchProfile.add(FetchProfile.Item.CONTENT_INFO);
        fetchProfile.add(FetchProfile.Item.ENVELOPE);
        fetchProfile.add(UIDFolder.FetchProfileItem.UID);
        fetchProfile.add(IMAPFolder.FetchProfileItem.MESSAGE);
        fetchProfile.add(IMAPFolder.FetchProfileItem.HEADERS);
    }

    /**
     * Connects to the IMAP service hosting the mailbox the retriever credentials matches to
     * @param credentials the mailbox provider credentials (i.e username, password, provider)
     * @return true if the store is connected
     */
    public boolean connect(@NonNull PasswordCredentials credentials) throws IllegalArgumentException, MessagingException {
        // A null store happens after disconnect, which sets it to null; this session can then no
        // longer connect.
        if (store == null) {
            Timberland.e("store has not been created!");
            return false;
        } else if (store.isConnected()) {
            Timberland.w("IMAP store is already connected!");
            return true;
        }

        // connect to the host and port
        Host host = Provider.imapHosts(credentials.provider());
        store.connect(host.domain(), host.port(), credentials.username(), credentials.password());

        Timberland.d("imap session connected!");
        return true;
    }

    @androidx.annotation.Nullable
    public Folder[] listAllFolders() throws IllegalStateException {
        // Lists every folder under the default folder; returns null when there is no store or the
        // listing fails.
        return listFolders("*");
    }

    /**
     * Search for messages in IMAP merchant folder
     * @param messageIds a list of IMAP folder message ids
     * @param folderName the folder being searched
     * @return a transformed IMAP message
     */
    @NonNull
    public List<ImapMessage> fetchMessagesByUids(@NonNull long[] messageIds, @NonNull String folderName) {

        if (store == null) {
            Timberland.e("store not configured.");
            return CollectionUtils.newArrayList();
        } else if (messageIds.length == 0) {
            Timberland.e("unable to find uids for folder search");
            return CollectionUtils.newArrayList();
        }

        Timberland.d("searching folder " + folderName);

        // create a placeholder for search results
        List<ImapMessage> messages = CollectionUtils.newArrayList();

        Folder folder  = null;
        try {
            // open folder
            folder = store.getFolder(folderName);
            if (!folder.isOpen()) {
                folder.open(Folder.READ_ONLY);
            }

            // The cast only holds for stores whose folders support UIDs, such as IMAP; otherwise
            // it throws and the catch returns an empty list.
            UIDFolder uidFolder = (UIDFolder) folder;
            Message[] results = uidFolder.getMessagesByUID(messageIds);
            if (results != null && results.length > 0) {
                folder.fetch(results, fetchProfile);
                List<ImapMessage> stash = new ImapMessageMapper(uidFolder).transform(results);
                if (!CollectionUtils.isNullOrEmpty(stash)) {
                    messages.addAll(stash);
                }
            }

        } catch (Exception x) {
            Timberland.e(x);
        }

        // close the folder
        closeFolder(folder);

        return messages;
    }

    /**
     * Search for messages in IMAP inbox folder
     * @param terms the sender search terms
     * @param folderName the folder being searched
     * @param since the beginning of the search date
     * @param until the end of the search date
     * @return a transformed IMAP message
     */
    @NonNull
    public List<ImapMessage> searchMessages(@NonNull SearchTerm[] terms, @NonNull String folderName,
                                     @NonNull Date since, @androidx.annotation.Nullable Date until) throws IllegalStateException {

        Timberland.d("searhing folder " + folderName + " search terms size " + terms.length);

        // create a placeholder for search results
        List<ImapMessage> messages = CollectionUtils.newArrayList();

        if (store == null) {
            Timberland.e("store not configured.");
            return messages;
        }

        Folder folder  = null;
        try {
            // open folder
            folder = store.getFolder(folderName);
            if (!folder.isOpen()) {
                folder.open(Folder.READ_ONLY);
            }

            // build the search term
            SearchTerm term;
            // Without an until date the search covers every message after since; both date bounds
            // are exclusive.
            if (until == null) {
                term =  new AndTerm(new OrTerm(terms),
                        new ReceivedDateTerm(ComparisonTerm.GT, since));
            } else {
                term =  new AndTerm(new SearchTerm[]{new OrTerm(terms),
                        new ReceivedDateTerm(ComparisonTerm.GT, since),
                        new ReceivedDateTerm(ComparisonTerm.LT, until)});
            }

            // perform results
            Message[] results = folder.search(term);
            // Fetch runs before the null check, so a null result here goes to the catch and gives
            // an empty list.
            folder.fetch(results, fetchProfile);

            if (results != null && results.length > 0) {
                List<ImapMessage> stash = new ImapMessageMapper((UIDFolder) folder).transform(results);
                if (!CollectionUtils.isNullOrEmpty(stash)) {
                    messages.addAll(stash);
                }
            }

        } catch (Exception x) {
            Timberland.e(x);
        }

        // close the folder
        closeFolder(folder);

        return messages;
    }

    @androidx.annotation.Nullable
    public Folder[] listFolders(@NonNull String name) throws IllegalStateException {
        try {
            if (store != null) {
                return store.getDefaultFolder().list(name);
            }
        } catch (Exception x) {
            Timberland.e(x);
        }
        return null;
    }


    /**
     * Disconnects from the store if isConnected() => true
     */
    public void disconnect() {
        try {
            // The store is set to null only after a clean close; if close throws, the old store
            // reference is kept.
            if (store != null && store.isConnected()) {
                store.close();
                store = null;
            }
        } catch (Exception x) {
            Timberland.w(x);
        }
    }

    public final void closeFolder(@androidx.annotation.Nullable Folder folder) {
        try {
            if (folder != null && folder.isOpen()) {
                // False keeps deleted messages in place; the folder is read only anyway.
                folder.close(false);
            }
        } catch (Exception x) {
            Timberland.e(x);
        }
    }

    @androidx.annotation.Nullable
    public final Store createStore() throws NoSuchProviderException {
        // enable of disable session debugging; this might log credentials to the log. It is
        // only used for debugging.
        boolean debug = BlinkReceiptDigitalSdk.debug();

        // configure properties
        Properties properties = System.getProperties();
        properties.setProperty("mail.store.protocol", "imaps");
        properties.setProperty("mail.imaps.connectionpoolsize", "10");
        properties.setProperty("mail.imaps.partialfetch", "false");
        properties.setProperty("mail.imaps.closefoldersonstorefailure", "false");
        properties.setProperty("mail.imaps.compress.enable", "true");
        properties.setProperty("mail.imaps.connectionpool.debug", String.valueOf(debug));

        // create a imaps session
        Session session = Session.getDefaultInstance(properties);
        session.setDebug(debug);

        Store store = session.getStore("imaps");

        return store;
    }

    /**
     * Maps fetched IMAP messages to email messages; messages that fail to load are logged and skipped.
     */
    public static final class ImapMessageMapper implements Mapper<List<ImapMessage>, Message[]> {

        public final UIDFolder folder;

        public ImapMessageMapper(UIDFolder folder) {
            this.folder = Objects.requireNonNull(folder);
        }

        @Override
        @NonNull
        public List<ImapMessage> transform(@NonNull Message[] results) {

            // a placeholder for results
            List<ImapMessage> messages = CollectionUtils.newArrayList();

            try {
                EmailBodyExtractor extractor = new EmailBodyExtractor();
                IMAPMessage imapMessage;
                for (Message message : results) {
                    // this might be an invalid message
                    if (message != null) {
                        imapMessage = null;
                        try {
                            imapMessage = (IMAPMessage) message;
                            // A uid of -1 means the folder gives no uid, so the message number is
                            // used as the id instead.
                            long uid = folder.getUID(imapMessage);
                            ImapMessage.Builder stash = ImapMessage.newBuilder()
                                    .setFrom(extractor.getFirstAddress(imapMessage.getFrom()))
                                    .setReceivedDate(imapMessage.getReceivedDate())
                                    .setSubject(imapMessage.getSubject())
                                    .setMessageId((uid == -1) ? imapMessage.getMessageNumber() : uid);

                            Object object = imapMessage.getContent();
                            // For multipart content the html part is taken; if that fails the
                            // message is still added, only without html.
                            if (object instanceof MimeMultipart) {      // email body might be restricted
                                try {
                                    stash.setHtml(extractor.extractHtmlBody((MimeMultipart) object));
                                } catch (Exception x) {
                                    Timberland.e(x);
                                }

                            } else if (object instanceof String) {
                                stash.setHtml((String) object);
                            }

                            // add email stash to its container
                            messages.add(stash.build());
                        } catch (Throwable x) {
                            Timberland.e(x);
                        }

                        // make sure to reset the message if it was fetched
                        if (imapMessage != null) {
                            try {
                                // Clears headers that were already loaded to keep memory down
                                // after mapping.
                                imapMessage.invalidateHeaders();
                            } catch (Throwable x) {
                                Timberland.e(x);
                            }
                        }
                    } else {
                        Timberland.e("unable to location message");
                    }
                }
            } catch (Exception x) {
                Timberland.e(x);
            }

            return messages;
        }
    }

}
