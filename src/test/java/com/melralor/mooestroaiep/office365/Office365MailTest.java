/*
 * Tests the mail client end to end against a fake mailbox served by the base class. The tests
 * cover browsing folders and pages, reading and marking read or unread, deleting, and listing and
 * saving attachments. They also cover composing with contacts and files, replying, forwarding,
 * opening the webmail address and signing out. Each test seeds the mailbox files it needs, opens
 * the mail activity and uses pump to run queued work until a condition holds. What reached the
 * server is checked by reading back the kept files, and several fragments expose static adapters
 * that the tests read directly.
 */
package com.melralor.mooestroaiep.office365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.office365.model.EmailVO;
import com.melralor.mooestroaiep.office365.model.Office365Model;
import com.melralor.mooestroaiep.office365.network.Office365RequestManager;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Office365MailTest extends Office365TestBase {

    private EmailActivity activity;

    @Before
    public void inbox() throws Exception {
        // Two folders are seeded with the sent folder first; the inbox is marked by wellKnownName,
        // and the browse test expects it to be selected on opening anyway.
        office("folders.json", "[{\"id\":\"f-sent\",\"displayName\":\"Elementos enviados\"},"
                + "{\"id\":\"f-in\",\"displayName\":\"Bandeja de entrada\",\"wellKnownName\":\"inbox\"}]");
        signIn();
    }

    /**
     * Returns whichever fragment is in the main container, which tells the tests which screen is
     * showing.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Opens mail and waits until the list fragment shows exactly the given number of messages, so
     * later taps land on a loaded list.
     */
    private void openMailWith(int messages) {
        activity = openMail();
        pump(() -> EmailListFragment.mAdapter.getCount() == messages && screen() instanceof EmailListFragment);
    }

    /**
     * Clicks the view, then pumps once so work queued by the click runs before the next step.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        pump(() -> true);
    }

    /**
     * Pumps on both sides of the menu click, so queued work from earlier steps runs first and the
     * item's own work runs before the next assertion.
     */
    private void menu(int id) {
        pump(() -> true);
        shadowOf(activity).clickMenuItem(id);
        pump(() -> true);
    }

    /**
     * Returns the message of the most recent alert dialog; it fails with a null pointer if no
     * alert was shown.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void browsesFoldersAndPagesThroughTheInbox() throws Exception {
        // One sent message plus twelve inbox messages; only message 12 is unread, because i != 12
        // is false only there.
        StringBuilder messages = new StringBuilder("[" + message("s1", "f-sent", "Enviado", "2024-03-01T09:00:00Z", true, ""));
        for (int i = 1; i <= 12; i++) {
            messages.append(',').append(message("m" + i, "f-in", "Asunto " + i, String.format("2024-03-%02dT10:00:00Z", i), i != 12, ""));
        }
        office("messages.json", messages + "]");
        activity = openMail();
        // Waiting for at least 10 rows covers the first page; more rows may follow.
        pump(() -> EmailListFragment.mAdapter.getCount() >= 10);
        Spinner folders = activity.findViewById(R.id.email365_spinner);
        assertEquals("Bandeja de entrada", ((com.melralor.mooestroaiep.office365.model.FolderVO) folders.getSelectedItem()).getDisplayName());
        // Messages are listed newest first, so the one with the latest date, Asunto 12, heads the
        // list.
        assertEquals("Asunto 12", EmailListFragment.mAdapter.getItem(0).getSubject());
        // Only m12 is unread in the inbox, hence 1.
        assertEquals(1, Office365Model.getInstance().getMessagesUnread(KEY + "-FOLDER"));

        // reaching the end of the first page (10 messages) loads the next one
        ListView list = activity.findViewById(R.id.email365_list);
        // Selecting row 9, the last of the first page of 10, triggers loading the next page.
        list.setSelection(9);
        pump(() -> EmailListFragment.mAdapter.getCount() == 12);
        assertEquals("Asunto 1", EmailListFragment.mAdapter.getItem(11).getSubject());
        // After the last page, this folder's key has no next link left.
        assertNull(Office365Model.getInstance().getNextLink(EmailListFragment.key));

        // Position 0 of the spinner is the sent folder, which holds one message.
        folders.setSelection(0);
        pump(() -> EmailListFragment.mAdapter.getCount() == 1);
        assertEquals("Enviado", EmailListFragment.mAdapter.getItem(0).getSubject());
    }

    @Test
    public void tappingTheRowThatLoadsTheNextPageOpensNoMessage() throws Exception {
        // All twelve messages are read, and twelve is enough for a second page to exist.
        StringBuilder messages = new StringBuilder("[" + message("m1", "f-in", "Asunto 1", "2024-03-01T10:00:00Z", true, ""));
        for (int i = 2; i <= 12; i++) {
            messages.append(',').append(message("m" + i, "f-in", "Asunto " + i, String.format("2024-03-%02dT10:00:00Z", i), true, ""));
        }
        office("messages.json", messages + "]");
        activity = openMail();
        pump(() -> EmailListFragment.mAdapter.getCount() >= 10);
        ListView list = activity.findViewById(R.id.email365_list);
        // lay the list out at its end at once, so the next page is still loading when its row is tapped
        list.setSelection(9);
        // Measuring and laying out by hand applies the selection now, adding the footer row before
        // the second page arrives.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(1, list.getFooterViewsCount());
        // The position equals the adapter count, which is the footer's position: rows 0 to 9 are
        // messages and 10 is the loading row, so this tap must open no message.
        list.performItemClick(null, EmailListFragment.mAdapter.getCount(), 0);
        assertTrue(screen() instanceof EmailListFragment);
    }

    @Test
    public void readingMarksReadAndMarkUnreadAndDeleteReachTheMailbox() throws Exception {
        // m1 is newer and unread while m2 is older and read, so m1 is row 0 and m2 is row 1.
        office("messages.json", "[" + message("m1", "f-in", "Notas", "2024-03-02T10:00:00Z", false, "") + ","
                + message("m2", "f-in", "Horario", "2024-03-01T10:00:00Z", true, "") + "]");
        openMailWith(2);
        ListView list = activity.findViewById(R.id.email365_list);
        list.performItemClick(null, 0, 0);
        assertEquals("Notas", ((TextView) activity.findViewById(R.id.office365_email_subject)).getText().toString());
        // Opening the message sends isRead true to the server, and the test waits until the stored
        // copy shows it.
        pump(() -> kept("messages.json").contains("\"id\":\"m1\",\"parentFolderId\":\"f-in\",\"subject\":\"Notas\",\"receivedDateTime\":\"2024-03-02T10:00:00Z\",\"isRead\":true"));
        EmailVO read = Office365Model.getInstance().getEmail(EmailListFragment.key, "m1");
        // The pending read-status sync flag must clear before the local state is checked.
        pump(() -> !read.isSyncReadStatus());
        assertTrue(read.isRead());
        assertEquals(0, Office365Model.getInstance().getMessagesUnread(KEY + "-FOLDER"));

        // Marking unread returns to the list and updates both the server copy and the local unread
        // count.
        menu(R.id.menu_office365_mark_unread);
        pump(() -> kept("messages.json").contains("\"isRead\":false"));
        pump(() -> !read.isSyncReadStatus());
        assertFalse(read.isRead());
        assertEquals(1, Office365Model.getInstance().getMessagesUnread(KEY + "-FOLDER"));
        assertTrue(screen() instanceof EmailListFragment);

        ((ListView) activity.findViewById(R.id.email365_list)).performItemClick(null, 1, 0);
        menu(R.id.menu_office365_delete);
        // Delete puts the message into deleted.json, drops it from the folder, removes it from the
        // model and returns to the list.
        pump(() -> kept("deleted.json").contains("\"id\":\"m2\""));
        assertFalse(kept("messages.json").contains("\"id\":\"m2\""));
        assertNull(Office365Model.getInstance().getEmail(EmailListFragment.key, "m2"));
        assertTrue(screen() instanceof EmailListFragment);
    }

    @Test
    public void listsAttachmentsAndOpensOneSavedInDownloads() throws Exception {
        // The mailbox holds one PDF attachment with content bytes, which the list assertion shows
        // are not loaded with the attachment list.
        office("messages.json", "[" + message("m1", "f-in", "Horario", "2024-03-02T10:00:00Z", true,
                ",\"hasAttachments\":true,\"attachments\":[{\"id\":\"a1\",\"name\":\"horario.pdf\",\"contentType\":\"application/pdf\","
                        + "\"size\":4,\"isInline\":false,\"contentBytes\":\"aG9sYQ==\"}]") + "]");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // A file of that name already exists in Downloads, so the save must pick another name,
        // horario_1.pdf.
        Files.write(new File(downloads, "horario.pdf").toPath(), "otro".getBytes(StandardCharsets.UTF_8));
        // Write permission is granted so the save into Downloads is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMailWith(1);
        ((ListView) activity.findViewById(R.id.email365_list)).performItemClick(null, 0, 0);
        menu(R.id.menu_office365_attachments);
        pump(() -> AttachmentsListFragment.mAdapter.getCount() == 1);
        assertEquals("horario.pdf", AttachmentsListFragment.mAdapter.getItem(0).getName());
        // The attachment list carries metadata only; the bytes are fetched on tap.
        assertNull(AttachmentsListFragment.mAdapter.getItem(0).getContentByte());

        // the bytes are fetched, saved under a free name and opened
        ((ListView) activity.findViewById(R.id.email365_list)).performItemClick(null, 0, 0);
        File saved = new File(downloads, "horario_1.pdf");
        pump(saved::exists);
        // The saved file holds the bytes fetched from the mailbox, not the text of the file that
        // was already there.
        assertEquals("hola", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is handed to the viewer through a content URI, not a file URI.
        assertEquals("content", view.getData().getScheme());
        // The adapter item keeps the path where its file was saved.
        assertEquals(saved.getPath(), AttachmentsListFragment.mAdapter.getItem(0).getPath());
    }

    @Test
    public void anAttachmentGoneFromTheMailboxClosesTheDownloadDialog() throws Exception {
        // This attachment has no contentBytes.
        String attachment = "{\"id\":\"a1\",\"name\":\"horario.pdf\",\"contentType\":\"application/pdf\",\"size\":4,\"isInline\":false}";
        office("messages.json", "[" + message("m1", "f-in", "Horario", "2024-03-02T10:00:00Z", true,
                ",\"hasAttachments\":true,\"attachments\":[" + attachment + "]") + "]");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMailWith(1);
        ((ListView) activity.findViewById(R.id.email365_list)).performItemClick(null, 0, 0);
        menu(R.id.menu_office365_attachments);
        pump(() -> AttachmentsListFragment.mAdapter.getCount() == 1);

        // The attachment is removed from the mailbox after the list was shown, so the fetch on tap
        // finds nothing.
        office("messages.json", "[" + message("m1", "f-in", "Horario", "2024-03-02T10:00:00Z", true, ",\"attachments\":[]") + "]");
        ((ListView) activity.findViewById(R.id.email365_list)).performItemClick(null, 0, 0);
        // The download dialog must close, and a download error toast must be shown.
        pump(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.office365_error_download_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writesAndSendsToPickedContactsWithAnAttachedFile() throws Exception {
        office("messages.json", "[]");
        // Two contacts hold three addresses in all: one contact has two addresses and the other
        // has one.
        office("contacts.json", "[{\"id\":\"c1\",\"displayName\":\"Bruno Díaz\",\"emailAddresses\":[{\"address\":\"bruno@campus.example\"},"
                + "{\"address\":\"bdiaz@correo.example\"}]},{\"id\":\"c2\",\"displayName\":\"Ana Rojas\",\"emailAddresses\":[{\"address\":\"ana@campus.example\"}]}]");
        openMailWith(0);
        click(R.id.email365_new_email);
        ((EditText) activity.findViewById(R.id.office365_new_email_to)).setText("ana@campus.example");
        ((EditText) activity.findViewById(R.id.office365_new_email_cc)).setText("tutor@campus.example");
        // Opening the contact picker leaves the new-mail screen, and the typed To and CC values
        // must survive the trip.
        click(R.id.office365_new_email_add_contact);

        // one row per address, by name; the typed recipient is ticked and a tap unticks it
        pump(() -> ContactListFragment.mAdapter.getCount() == 3);
        ListView contacts = activity.findViewById(R.id.email365_list);
        CheckBox ana = ContactListFragment.mAdapter.getView(0, null, contacts).findViewById(R.id.contact_email_check);
        assertTrue(ana.isChecked());
        ana.performClick();
        assertFalse(ana.isChecked());
        ((CheckBox) ContactListFragment.mAdapter.getView(2, null, contacts).findViewById(R.id.contact_email_check)).performClick();
        menu(R.id.menu_office365_contacts_ok);
        // Addresses come back each followed by a comma, including the CC that was typed without
        // one.
        assertEquals("bdiaz@correo.example,", ((EditText) activity.findViewById(R.id.office365_new_email_to)).getText().toString());
        // the CC typed before the trip through the contact list stays
        assertEquals("tutor@campus.example,", ((EditText) activity.findViewById(R.id.office365_new_email_cc)).getText().toString());

        // attach a local file; one past the size left is refused
        File notes = File.createTempFile("apuntes", ".txt");
        Files.write(notes.toPath(), "apuntes".getBytes(StandardCharsets.UTF_8));
        // This 4,000,000-byte file is expected to exceed the size left once the small note is
        // attached.
        File big = File.createTempFile("video", ".mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(4000000L);
        }
        // Opens the attachment screen; each select-file click starts a picker whose result is fed
        // back as if that file were chosen.
        menu(R.id.menu_office365_add_file);
        for (File picked : new File[]{notes, big}) {
            menu(R.id.menu_office365_select_file);
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // Only the note was accepted, and the large file was refused with the max-size toast.
        assertEquals(1, FileManager.getInstance().getTotalItems());
        assertEquals(activity.getString(R.string.office365_error_max_size), ShadowToast.getTextOfLatestToast());
        // Popping the back stack returns from the attachment screen to the draft.
        activity.getSupportFragmentManager().popBackStack();
        pump(() -> screen() instanceof EmailNewFragment);

        ((EditText) activity.findViewById(R.id.office365_new_email_subject)).setText("Trabajo");
        ((EditText) activity.findViewById(R.id.office365_new_email_body)).setText("Adjunto mis apuntes.");
        ((EditText) activity.findViewById(R.id.office365_new_email_to)).setText("bdiaz@correo.example, bruno");
        menu(R.id.menu_office365_send);
        assertEquals(activity.getString(R.string.office365_error_invalid_email, "bruno"), alertMessage());
        ((EditText) activity.findViewById(R.id.office365_new_email_to)).setText("bdiaz@correo.example");
        // A valid To lets the send go through, and the app returns to the list once it is done.
        menu(R.id.menu_office365_send);
        pump(() -> screen() instanceof EmailListFragment);
        String sent = kept("sent.json");
        assertTrue(sent, sent.contains("\"action\":\"sendMail\""));
        assertTrue(sent, sent.contains("\"toRecipients\":[{\"emailAddress\":{\"address\":\"bdiaz@correo.example\"}}]"));
        // The note goes out as an attachment under its file name, carrying its contents as
        // contentBytes.
        assertTrue(sent, sent.contains("\"name\":\"" + notes.getName() + "\",\"contentBytes\":\"YXB1bnRlcw==\""));

        // the next message starts empty
        click(R.id.email365_new_email);
        pump(() -> screen() instanceof EmailNewFragment);
        assertEquals("", ((EditText) activity.findViewById(R.id.office365_new_email_to)).getText().toString());
        assertEquals(0, FileManager.getInstance().getTotalItems());
    }

    @Test
    public void aCcClearedAfterARefusedSendIsNotSent() throws Exception {
        office("messages.json", "[]");
        openMailWith(0);
        click(R.id.email365_new_email);
        ((EditText) activity.findViewById(R.id.office365_new_email_to)).setText("bruno@campus.example");
        ((EditText) activity.findViewById(R.id.office365_new_email_cc)).setText("ana@campus.example");
        // With no subject, the send is refused and the draft, CC included, stays on screen.
        menu(R.id.menu_office365_send);
        assertEquals(activity.getString(R.string.office365_error_empty_subject), alertMessage());

        ((EditText) activity.findViewById(R.id.office365_new_email_cc)).setText("");
        ((EditText) activity.findViewById(R.id.office365_new_email_subject)).setText("Horario");
        menu(R.id.menu_office365_send);
        pump(() -> screen() instanceof EmailListFragment);
        String sent = kept("sent.json");
        assertTrue(sent, sent.contains("\"toRecipients\":[{\"emailAddress\":{\"address\":\"bruno@campus.example\"}}]"));
        assertFalse(sent, sent.contains("ana@campus.example"));
    }

    @Test
    public void repliesToAllForwardsAndDoesNotResendAFailedReply() throws Exception {
        // The message has two named CC recipients; per the assertions, reply-all lists three
        // recipients, the last being the second CC.
        office("messages.json", "[" + message("m1", "f-in", "Reunión", "2024-03-02T10:00:00Z", true,
                ",\"ccRecipients\":[{\"emailAddress\":{\"name\":\"Ana Rojas\",\"address\":\"ana@campus.example\"}},"
                        + "{\"emailAddress\":{\"name\":\"Carla\",\"address\":\"carla@campus.example\"}}]") + "]");
        openMailWith(1);
        ((ListView) activity.findViewById(R.id.email365_list)).performItemClick(null, 0, 0);

        // reply all: the sender, the To and the CC recipients, each once
        click(R.id.email365_replyall_btn);
        Spinner recipients = activity.findViewById(R.id.office365_reply_recipients);
        assertEquals(3, recipients.getAdapter().getCount());
        assertEquals("carla@campus.example", ((java.util.Map<?, ?>) recipients.getAdapter().getItem(2)).get("address"));
        ((EditText) activity.findViewById(R.id.office365_reply_body)).setText("Ahí estaré.");
        menu(R.id.menu_office365_send);
        // A successful reply returns to the message detail.
        pump(() -> screen() instanceof EmailDetailFragment);
        // The reply goes out as a replyAll action on m1, with the typed body as its comment.
        assertTrue(kept("sent.json").contains("\"action\":\"replyAll\",\"messageId\":\"m1\",\"request\":{\"comment\":\"Ahí estaré.\"}"));

        // forward needs a recipient
        click(R.id.email365_forward_btn);
        menu(R.id.menu_office365_send);
        // Forward uses the reply screen's To field, and while that field is empty the send is
        // refused.
        assertEquals(activity.getString(R.string.office365_error_empty_email), alertMessage());
        ((EditText) activity.findViewById(R.id.office365_reply_to)).setText("diego@campus.example");
        menu(R.id.menu_office365_send);
        pump(() -> screen() instanceof EmailDetailFragment);
        // Forward sends an empty comment together with the typed recipient.
        assertTrue(kept("sent.json").contains("\"action\":\"forward\",\"messageId\":\"m1\",\"request\":{\"comment\":\"\","
                + "\"toRecipients\":[{\"emailAddress\":{\"address\":\"diego@campus.example\"}}]}"));

        // a reply that finds no server is given up, not sent again once the server is back
        click(R.id.email365_reply_btn);
        ((EditText) activity.findViewById(R.id.office365_reply_body)).setText("Sin red");
        // Port 1 on the loopback address makes the request fail, so the reply cannot reach a
        // server.
        System.setProperty(Office365RequestManager.GRAPH_BASE_URL_PROPERTY, "http://127.0.0.1:1");
        menu(R.id.menu_office365_send);
        pump(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Pointing the property back at the test server lets the test check that the failed reply
        // is not retried.
        System.setProperty(Office365RequestManager.GRAPH_BASE_URL_PROPERTY, backend.server().baseUrl());
        // This settles a full second, long enough for a retry to reach the server if one were
        // made.
        BackendRule.settle(1000);
        assertFalse(kept("sent.json").contains("Sin red"));
        // After the failure, the app stays on the reply screen.
        assertTrue(screen() instanceof EmailReplyFragment);
    }

    @Test
    public void opensOutlookOnTheWebAndSignsOut() {
        BackendRule.prefs().edit().putString("office365Url", "outlook.office.com").commit();
        openMailWith(0);
        menu(R.id.menu_email365_open_browser);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://outlook.office.com", web.getDataString());

        menu(R.id.menu_email365_logout);
        // Confirming sign-out clears the token and the cached folders, then finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(() -> true);
        assertNull(AuthenticationManager.getInstance().getAccessToken());
        assertTrue(Office365Model.getInstance().getFolderList(KEY + "-FOLDER").isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefreshFlagSetOnAKeyWithoutDataReadsBackSet() {
        // The refresh flag is set on a key that has no mail data at all, and it must still read
        // back as true.
        Office365Model.getInstance().setIsRefresh("mailRefreshWithoutData", true);
        assertTrue(Office365Model.getInstance().isRefresh("mailRefreshWithoutData"));
    }
}
