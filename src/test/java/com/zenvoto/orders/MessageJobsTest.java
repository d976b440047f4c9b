/*
 * Exercises the Messages screen, ProfileFragment, opened from the slide menu of
 * FragmentChangeActivity. Tests type or attach messages, then follow them to the server through
 * uploads and sending syncs, reading back the app's database with local and the uploaded bytes
 * with server.file. Several tests point WebServiceClient.baseUrl at a local socket that takes
 * connections but answers late or never, so that an upload stays in progress, and restore it
 * afterwards. Helpers such as row, idle and waitForTasks find a shown row and let the main looper
 * and the AsyncTask pool catch up before any assertion. The counts below fit three seeded
 * messages.
 */
package com.zenvoto.orders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.koops.rmeng.customer.R;
import com.zenvoto.HostedTest;
import com.zenvoto.activities.FragmentChangeActivity;
import com.zenvoto.api.WebServiceClient;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.filehelper.FileSelectionActivity;
import com.zenvoto.model.ProductRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21 to 25: the Messages screen (ProfileFragment) against the web-service replacement. */
public class MessageJobsTest extends HostedTest {

	/** Messages opened with 23 more than the seeded ones, so that older ones wait beyond the first page. */
	private ProfileFragment openWithOlderMessages() {
		// Added to the three seeded messages this makes 26, one more than the first page of 25, so
		// the oldest waits to load on scroll.
		for (int i = 1; i <= 23; i++)
			server.addMessage(0, "Note " + i, null);
		return (ProfileFragment) open(loginFirstTime(), 1);
	}

	@Test
	public void readMessagesAndLoadOlderOnesByScrollingToTheTop() {
		ProfileFragment screen = openWithOlderMessages();
		FragmentChangeActivity main = (FragmentChangeActivity) screen.getActivity();
		ListView list = list(screen);

		assertEquals("Message", main.getSupportActionBar().getTitle());
		// The first page holds 25 of the 26 messages.
		assertEquals(25, list.getCount());
		View newest = row(list, "Note 23");
		assertTrue(text(newest, R.id.msgDateWithStaff).startsWith("Send By Asha Patel On "));
		// Messages from staff sit on the right of the list.
		assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) newest.findViewById(R.id.msgInnerLayout).getLayoutParams()).gravity);

		// After the fling the screen starts loading the older page; the wait ends when the 26th
		// message is in and loading is off.
		scrollToTop(screen, list);
		waitFor(() -> list.getCount() == 26 && !screen.loading);
		// Selecting position 0 and idling lays out the top rows, since row only searches views on
		// screen.
		list.setSelection(0);
		idle();
		row(list, "Welcome to our ordering app. Write to us here any time.");
		View rates = row(list, "Our new rate list is attached.");
		// The date reads as a single-digit count of days.
		assertTrue(text(rates, R.id.msgDateWithStaff).matches("Send By Ravi Shah On \\d days ago"));
		// The attachment name shows in the message's bubble.
		assertEquals("rate_list.csv", text(rates, R.id.msgAttachment));
	}

	/** Leaving Messages while older ones load drops that page, and the app goes on. */
	@Test
	public void leavingWhileOlderMessagesLoadIsSafe() {
		ProfileFragment screen = openWithOlderMessages();
		FragmentChangeActivity main = (FragmentChangeActivity) screen.getActivity();
		scrollToTop(screen, list(screen));
		// Clicking Contact replaces the Messages screen while its older page still loads;
		// noCrashWithin covers the following 4500 ms.
		noCrashWithin(4500, () -> main.findViewById(R.id.buttonContact).performClick());
	}

	@Test
	public void sendATextMessageThatTheSendingSyncGivesItsServerId() throws Exception {
		FragmentChangeActivity main = loginFirstTime();
		ProfileFragment screen = (ProfileFragment) open(main, 1);
		ListView list = list(screen);
		String text = "Please send the new catalogue.";

		((TextView) screen.getView().findViewById(R.id.textInput)).setText(text);
		screen.getView().findViewById(R.id.buttonSend).performClick();
		// Own messages sit on the left, opposite to staff ones.
		assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) row(list, text).findViewById(R.id.msgInnerLayout).getLayoutParams()).gravity);
		// The input is cleared once the message is sent.
		assertEquals("", text(screen.getView(), R.id.textInput));

		sendingSync();
		// local returns "" until the sync has set the server id on the local row, so the wait ends
		// only then.
		waitFor(() -> !local("SELECT server_id FROM message WHERE message=? AND server_id IS NOT NULL", text).isEmpty());
		JSONObject sent = server.rows("message").stream().filter(m -> m.optString("message").equals(text)).findFirst().get();
		// The server row records sender 11.
		assertEquals(11, sent.getInt("sender"));
		// The local row keeps the id the server gave the message.
		assertEquals(sent.getString("id"), local("SELECT server_id FROM message WHERE message=?", text));
	}

	/** A sent text joins the list on the UI thread, with the adapter's notice, never before it. */
	@Test
	public void aSentTextJoinsTheListOnlyWhenTheListIsNotified() {
		ProfileFragment screen = (ProfileFragment) open(loginFirstTime(), 1);
		ListView list = list(screen);
		// AsyncTask work now runs at once on the calling thread, so the message is in the adapter
		// before the click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		((TextView) screen.getView().findViewById(R.id.textInput)).setText("Is the rate list final?");
		screen.getView().findViewById(R.id.buttonSend).performClick();
		// A ListView keeps its own item count until the adapter notifies it, so equal counts show
		// the list was told of the change.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		row(list, "Is the rate list final?");
	}

	@Test
	public void sendAFileThatIsUploadedAndStaysInItsBubbleAfterTheSync() throws Exception {
		// file writes into external storage, where another app would leave it.
		File quote = file("Download/quote.pdf", "%PDF-1.4 quote for 200 pliers");
		FragmentChangeActivity main = loginFirstTime();
		ProfileFragment screen = (ProfileFragment) open(main, 1);

		// Chooses the file through the chooser that the attach button starts.
		pick(main, quote);
		// Three seeded messages plus the one that carries the file.
		waitFor(() -> list(screen).getCount() == 4);
		// The app sends a copy kept in its Sent folder; the server stores the upload under the
		// copy's name.
		File sent = sentFiles()[0];
		assertArrayEquals(Files.readAllBytes(quote.toPath()), Files.readAllBytes(sent.toPath()));
		// The upload runs on its own before any sync, so the file is on the server by itself.
		waitFor(() -> server.file("message_attachment/" + sent.getName()) != null);
		assertArrayEquals(Files.readAllBytes(quote.toPath()), server.file("message_attachment/" + sent.getName()));

		sendingSync();
		// Waits until the sync has given the attachment a server id.
		waitFor(() -> !local("SELECT message_id FROM message_attachment WHERE m_url=? AND server_id IS NOT NULL", sent.getPath()).isEmpty());
		JSONObject attachment = server.rows("message_attachment").stream()
				.filter(a -> a.optString("url").endsWith("/" + sent.getName())).findFirst().get();
		// The server's attachment points at the server id of the local message that holds it.
		assertEquals(attachment.getString("message_id"), local("SELECT server_id FROM message WHERE _id=(SELECT m_message_id FROM message_attachment WHERE m_url=?)", sent.getPath()));

		// Reopening Messages rebuilds the bubble from the database, and its icon opens the local
		// copy.
		row(list((ProfileFragment) open(main, 1)), "quote.pdf").findViewById(R.id.msgImage).performClick();
		assertEquals(sent.getPath(), opened(main));
	}

	/** A sent file whose own copy is gone before the sync gives it a server url still lists its message. */
	@Test
	public void aSentFileWhoseCopyIsGoneStillShows() throws Exception {
		FragmentChangeActivity main = loginFirstTime();
		open(main, 1);
		pick(main, file("Download/gone.pdf", "%PDF-1.4 gone"));
		waitFor(() -> sentFiles().length == 1 && server.file("message_attachment/" + sentFiles()[0].getName()) != null);
		// Lets the upload tasks finish before the copy is deleted.
		waitForTasks();
		// Deleting the copy leaves the message with a stored path that no longer exists.
		assertTrue(sentFiles()[0].delete());
		row(list((ProfileFragment) open(main, 1)), "gone.pdf");
	}

	/** Names may hold ", " or brackets; they come back whole. */
	@Test
	public void sendSeveralFilesPickedInTheAppsOwnFileList() throws Exception {
		File pdf = file("Quotes/a.pdf", "%PDF-1.4 a");
		File txt = file("Quotes/b, [final].txt", "b");
		// c.exe is left out of the folder's list below, which only shows a.pdf and the text file.
		file("Quotes/c.exe", "not a document");
		FragmentChangeActivity main = loginFirstTime();
		ProfileFragment screen = (ProfileFragment) open(main, 1);

		FileSelectionActivity files = openFileList(main, screen);
		ListView folder = (ListView) files.findViewById(R.id.directorySelectionList);
		// Enters the Quotes folder from the top of the file list.
		click(folder, labels(folder).indexOf("Quotes"));
		assertEquals(Set.of("a.pdf", "b, [final].txt"), new HashSet<>(labels(folder)));
		// All checks every file in the folder before OK.
		files.findViewById(R.id.all).performClick();
		files.findViewById(R.id.ok).performClick();
		assertTrue(files.isFinishing());
		// Hands the file list's result back to the main activity, as the system does when it
		// finishes.
		returnResult(main, files);

		View bubble = row(list(screen), "a.pdf");
		row(list(screen), "b, [final].txt");
		// Both files go in one message's bubble.
		assertEquals(2, ((ViewGroup) bubble.findViewById(R.id.msgAttachmentLayout)).getChildCount());
		// Each copy has to reach the server under its own name before the contents are compared.
		for (File sent : sentFiles())
			waitFor(() -> server.file("message_attachment/" + sent.getName()) != null);
		Set<String> uploaded = new HashSet<>();
		for (File sent : sentFiles())
			uploaded.add(new String(server.file("message_attachment/" + sent.getName())));
		// Compared as sets, since the order of files in the Sent folder is not fixed.
		assertEquals(Set.of(new String(Files.readAllBytes(pdf.toPath())), new String(Files.readAllBytes(txt.toPath()))), uploaded);
	}

	@Test
	public void cancelDownloadAndOpenAReceivedAttachment() throws Exception {
		// The file name is appended straight to the path getSubDir returns; a partial file in
		// Processing makes the download count as under way.
		File partial = new File(BaseApplication.getSubDir(app(), "Processing") + "rate_list.csv");
		Files.write(partial.toPath(), "code,na".getBytes());
		FragmentChangeActivity main = loginFirstTime();
		ProfileFragment screen = (ProfileFragment) open(main, 1);
		View rates = row(list(screen), "rate_list.csv");
		// With that partial file, the row offers Cancel and hides Download.
		assertEquals(View.VISIBLE, rates.findViewById(R.id.msgImageDownloadCancel).getVisibility());
		assertEquals(View.GONE, rates.findViewById(R.id.msgImageDownload).getVisibility());

		rates.findViewById(R.id.msgImageDownloadCancel).performClick();
		// Cancel removes the partial file.
		assertFalse(partial.exists());
		assertEquals("Downloading cancelled", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, rates.findViewById(R.id.msgImageDownload).getVisibility());

		rates.findViewById(R.id.msgImageDownload).performClick();
		File downloaded = new File(BaseApplication.getSubDir(app(), "Documents") + "rate_list.csv");
		// The progress bar hides once the download ends.
		waitFor(() -> rates.findViewById(R.id.msgProgressBar).getVisibility() == View.GONE);
		// The finished file in Documents matches the server's attachment.
		assertArrayEquals(server.file("message_attachment/rate_list.csv"), Files.readAllBytes(downloaded.toPath()));
		rates.findViewById(R.id.msgImage).performClick();
		// Tapping the icon now opens the downloaded file.
		assertEquals(downloaded.getPath(), opened(main));
	}

	/** Messages sent on the open screen are neither shown twice nor keep the oldest page from loading. */
	@Test
	public void olderPagesAfterSendingMissNoMessageAndRepeatNone() {
		for (int i = 1; i <= 23; i++)
			server.addMessage(0, "Note " + i, null);
		FragmentChangeActivity main = loginFirstTime();
		ProfileFragment screen = (ProfileFragment) open(main, 1);
		ListView list = list(screen);
		((TextView) screen.getView().findViewById(R.id.textInput)).setText("Is the rate list final?");
		screen.getView().findViewById(R.id.buttonSend).performClick();
		// The sent text is on screen before the older page is asked for.
		row(list, "Is the rate list final?");

		scrollToTop(screen, list);
		// The page is loaded once the count passes 26 and loading has stopped.
		waitFor(() -> list.getCount() > 26 && !screen.loading);
		Set<String> texts = new HashSet<>();
		for (int i = 0; i < list.getCount(); i++)
			texts.add(((ProductRecord) list.getItemAtPosition(i)).getText());
		// 27 items: the 23 notes, the 3 seeded messages and the one sent.
		assertEquals(27, list.getCount());
		// 27 distinct texts means no message is listed twice.
		assertEquals(27, texts.size());
		// The welcome message is the oldest one, so its presence means the last page loaded.
		assertTrue(texts.contains("Welcome to our ordering app. Write to us here any time."));
	}

	/** A cancelled or failed upload offers the upload again, and the retry sends the file. */
	@Test
	public void cancelledOrFailedUploadIsOfferedAgainAndTheRetrySendsIt() throws Exception {
		File first = file("Download/first.txt", "first");
		File second = file("Download/second.txt", "second");
		FragmentChangeActivity main = loginFirstTime();
		ProfileFragment screen = (ProfileFragment) open(main, 1);
		// A first upload that completes against the test server before the server is swapped.
		pick(main, first);
		waitFor(() -> sentFiles().length == 1 && server.file("message_attachment/" + sentFiles()[0].getName()) != null);

		String baseUrl = WebServiceClient.baseUrl;
		try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			// Inside the try, uploads go to a socket that never answers.
			View bubble = pickWhileUploadsStall(main, screen, stalled, second);
			bubble.findViewById(R.id.msgImageDownloadCancel).performClick();
			assertEquals("Uploading cancelled", ShadowToast.getTextOfLatestToast());
			// After a cancel, the row offers the upload again.
			assertEquals(View.VISIBLE, bubble.findViewById(R.id.msgImageUpload).getVisibility());
		}
		// Closing the socket ends the stalled connection; once the tasks have finished, the row is
		// read anew.
		waitForTasks();
		View bubble = row(list(screen), "second.txt");
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.msgImageUpload).getVisibility());
		// The path stored for the attachment names its copy, which the server must not have yet.
		File stored = new File(local("SELECT m_url FROM message_attachment WHERE name=?", "second.txt"));
		assertEquals(null, server.file("message_attachment/" + stored.getName()));

		// Back to the test server before the retry.
		WebServiceClient.baseUrl = baseUrl;
		bubble.findViewById(R.id.msgImageUpload).performClick();
		// The progress bar hides when the retried upload ends.
		waitFor(() -> bubble.findViewById(R.id.msgProgressBar).getVisibility() == View.GONE);
		assertEquals(View.GONE, bubble.findViewById(R.id.msgImageUpload).getVisibility());
		// The retry sends the copy's bytes.
		assertEquals("second", new String(server.file("message_attachment/" + stored.getName())));
	}

	/**
	 * An upload runs once however often its row is shown again, and one cancelled while the server
	 * is slow is not recorded as sent when the server answers after all.
	 */
	@Test
	public void uploadRunsOnceAndACancelledOneIsNotRecordedAsSent() throws Exception {
		File late = file("Download/late.txt", "late");
		FragmentChangeActivity main = loginFirstTime();
		ProfileFragment screen = (ProfileFragment) open(main, 1);
		String baseUrl = WebServiceClient.baseUrl;
		try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			// Holds the upload of late.txt on the slow socket.
			pickWhileUploadsStall(main, screen, slow, late);
			((TextView) screen.getView().findViewById(R.id.textInput)).setText("Sent you a file.");
			// Sending a text rebinds the rows, so the file's bubble is shown again.
			screen.getView().findViewById(R.id.buttonSend).performClick();
			row(list(screen), "Sent you a file.");
			// accept now waits at most 3 seconds.
			slow.setSoTimeout(3000);
			try (Socket upload = slow.accept()) {
				// No second connection within 3 seconds shows the rebinding started no second
				// upload.
				assertThrows(SocketTimeoutException.class, slow::accept);
				// The cancel comes while the server still holds the request unanswered.
				row(list(screen), "late.txt").findViewById(R.id.msgImageDownloadCancel).performClick();
				String request = "";
				while (!request.endsWith("\r\n\r\n"))
					request += (char) upload.getInputStream().read();
				// The body length comes from the header and the body is read in full, so the reply
				// follows the whole request.
				Matcher length = Pattern.compile("(?i)content-length: (\\d+)").matcher(request);
				assertTrue(length.find());
				upload.getInputStream().readNBytes(Integer.parseInt(length.group(1)));
				// A success reply whose mid is the attachment's local id.
				String answer = "{\"result\":\"success\",\"mid\":\"" + local("SELECT _id FROM message_attachment WHERE name=?", "late.txt") + "\"}";
				upload.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + answer.length() + "\r\n\r\n" + answer).getBytes());
				// Waits for the upload task to take the late reply before the socket closes.
				waitForTasks();
			}
		} finally {
			WebServiceClient.baseUrl = baseUrl;
		}
		// The test expects status "1" on the attachment after the late success.
		assertEquals("1", local("SELECT status FROM message_attachment WHERE name=?", "late.txt"));
		// The row still offers the upload, so the late success did not mark it sent.
		assertEquals(View.VISIBLE, row(list(screen), "late.txt").findViewById(R.id.msgImageUpload).getVisibility());
	}

	/** The file list refuses more than 30 MB together, and OK with nothing checked sends nothing. */
	@Test
	public void fileListKeepsTheThirtyMegabyteLimitAndSendsNothingUnchecked() throws Exception {
		big("Big/one.pdf", 16);
		big("Big/two.pdf", 16);
		// 31 MB alone is over the limit, and huge.pdf is not listed below.
		big("Big/huge.pdf", 31);
		FragmentChangeActivity main = loginFirstTime();
		ProfileFragment screen = (ProfileFragment) open(main, 1);
		FileSelectionActivity files = openFileList(main, screen);
		ListView folder = (ListView) files.findViewById(R.id.directorySelectionList);
		click(folder, labels(folder).indexOf("Big"));
		assertEquals(Set.of("one.pdf", "two.pdf"), new HashSet<>(labels(folder)));

		files.findViewById(R.id.all).performClick();
		files.findViewById(R.id.ok).performClick();
		// 16 + 16 = 32 MB is over 30, so OK is refused.
		assertEquals("You have selected more than 30Mb, Deselect some items.", ShadowToast.getTextOfLatestToast());
		// The list stays open so that files can be unchecked.
		assertFalse(files.isFinishing());

		// A second All click clears every check, so OK has nothing to send.
		files.findViewById(R.id.all).performClick();
		files.findViewById(R.id.ok).performClick();
		assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
		assertTrue(files.isFinishing());
		returnResult(main, files);
		((TextView) screen.getView().findViewById(R.id.textInput)).setText("Nothing attached.");
		screen.getView().findViewById(R.id.buttonSend).performClick();
		row(list(screen), "Nothing attached.");
		// 3 seeded messages plus the text, and no message for an attachment.
		assertEquals(4, list(screen).getCount());
		// The database agrees: no empty attachment message was stored.
		assertEquals("4", local("SELECT count(*) FROM message"));
	}

	/** A download that fails removes its partial file, so the row is not left "in progress". */
	@Test
	public void failedDownloadIsNotLeftInProgress() throws Exception {
		File documents = new File(BaseApplication.getSubDir(app(), "Documents"));
		// Replaces the Documents folder with an empty plain file, so the download cannot write
		// there.
		documents.delete();
		Files.write(documents.toPath(), new byte[0]);
		FragmentChangeActivity main = loginFirstTime();
		open(main, 1);
		// Opening Messages starts the download of rate_list.csv by itself.
		waitFor(() -> ShadowToast.showedToast("Download failed"));
		waitForTasks();
		// Removing the plain file lets the next try create the folder.
		documents.delete();

		ProfileFragment screen = (ProfileFragment) open(main, 1);
		File downloaded = new File(BaseApplication.getSubDir(app(), "Documents") + "rate_list.csv");
		View rates = row(list(screen), "rate_list.csv");
		// A new download starts and ends, so the row was not left showing progress.
		waitFor(() -> downloaded.exists() && rates.findViewById(R.id.msgProgressBar).getVisibility() == View.GONE);
	}

	// ---- helpers, also used by NewsJobsTest ----

	private static void idle() {
		// Runs every task queued on the main looper up to now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a slide-menu item as the user does: the Home icon shows the menu, then a tap on the item. */
	static Fragment open(FragmentChangeActivity main, int item) {
		// toggle shows the slide menu, as the Home icon does.
		main.toggle();
		idle();
		// item is the menu position; the tests use 1 for Messages.
		click((ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list), item);
		idle();
		// The chosen screen is the fragment then held in the content frame.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void click(ListView list, int position) {
		// performItemClick needs the child view, whose index is the adapter position less the
		// first visible one.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The list row that shows this text somewhere, once it is shown. */
	static View row(ListView list, String text) {
		View[] row = new View[1];
		waitFor(() -> {
			// Only children laid out on screen are searched, so a row scrolled away is not found.
			for (int i = 0; row[0] == null && i < list.getChildCount(); i++)
				row[0] = shows(list.getChildAt(i), text) ? list.getChildAt(i) : null;
			return row[0] != null;
		});
		return row[0];
	}

	/** The path of the file that the app asked another app to show. */
	static String opened(Activity activity) {
		// Takes the next started activity, so each call uses up one.
		Intent view = shadowOf(activity).getNextStartedActivity();
		// The latest toast goes into the failure message to show why nothing opened.
		assertNotNull("Nothing opened; last toast: " + ShadowToast.getTextOfLatestToast(), view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The path of the file URI in the view intent.
		return view.getData().getPath();
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView)
			return view.isShown() && ((TextView) view).getText().toString().equals(text);
		// Searches child views depth first through nested groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}

	/** A file in external storage, as another app would have left it. */
	private static File file(String path, String content) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// Creates missing folders on the way to the file.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	private static ListView list(ProfileFragment screen) {
		return (ListView) screen.getView().findViewById(android.R.id.list);
	}

	/** A fling to the top of the list, as the finger gives it. */
	private static void scrollToTop(ProfileFragment screen, ListView list) {
		list.smoothScrollToPosition(0);
		waitFor(() -> {
			// Advances the clock 50 ms per check until the screen reports it has started loading.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return screen.loading;
		});
	}

	/** Waits until no AsyncTask of the app is running, then lets the UI take their results. */
	private static void waitForTasks() {
		// getActiveCount counts only tasks now running, not ones still queued.
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		idle();
	}

	/** The attach button, then the file chosen in the app that the chooser offers. */
	private static void pick(FragmentChangeActivity main, File file) {
		main.findViewById(R.id.buttonImageSelect).performClick();
		// The attach button starts a chooser for a result.
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// Answers the chooser as if a file had been picked, with its file URI.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Uploads go to a server that takes the connection and answers nothing yet; the file's bubble once its upload runs. */
	private static View pickWhileUploadsStall(FragmentChangeActivity main, ProfileFragment screen, ServerSocket stalled, File file) {
		// The local socket takes connections through its backlog but nothing reads or answers
		// them.
		WebServiceClient.baseUrl = "http://127.0.0.1:" + stalled.getLocalPort() + "/ws/";
		pick(main, file);
		View bubble = row(list(screen), file.getName());
		// A visible Cancel means the upload is running.
		waitFor(() -> bubble.findViewById(R.id.msgImageDownloadCancel).isShown());
		return bubble;
	}

	/** No app picks files, so the attach button opens the app's own file list. */
	private static FileSelectionActivity openFileList(FragmentChangeActivity main, ProfileFragment screen) {
		// checkActivities(true) makes startActivity fail for intents no activity handles, so the
		// chooser cannot start and the app falls back to its own list.
		shadowOf(app()).checkActivities(true);
		screen.getView().findViewById(R.id.buttonImageSelect).performClick();
		// peek leaves the request in place for returnResult to take later.
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FileSelectionActivity.class, intent).setup().get();
	}

	private static void returnResult(FragmentChangeActivity main, Activity from) {
		// Passes the file list's result code and data to the main activity's pending request.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			labels.add((String) list.getItemAtPosition(i));
		return labels;
	}

	private static void big(String path, int megabytes) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(file(path, ""), "rw")) {
			// The length is set without writing content; the L keeps the product in long
			// arithmetic.
			file.setLength(megabytes * 1024L * 1024L);
		}
	}

	private static File[] sentFiles() {
		// listFiles gives null when the Sent folder does not exist.
		return new File(BaseApplication.getSubDir(app(), "Sent")).listFiles();
	}

	/** The first column of the first row of a query on the app's database, "" when there is none. */
	private static String local(String sql, String... args) {
		LocalDatabase db = new LocalDatabase(app());
		db.open();
		try (Cursor c = db.database.rawQuery(sql, args)) {
			// "" when there is no row or the first column is null.
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		} finally {
			// Closed on every path, a failed query included.
			db.close();
		}
	}
}
