/*
 * Robolectric tests for the news screen, opened as menu item 2 of the main activity after a first
 * login. They check the seeded news row, cancelling and restarting its poster download, CSV
 * attachments, when timed news is listed, that a pending download is not queued twice, and how a
 * failed copy is reported. Rows are found and attachments opened through helpers shared with
 * MessageJobsTest. Attachment files are checked by appending the file name straight to the folder
 * path that getSubDir returns.
 */
package com.zenvoto.orders;

import static com.zenvoto.orders.MessageJobsTest.open;
import static com.zenvoto.orders.MessageJobsTest.opened;
import static com.zenvoto.orders.MessageJobsTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.koops.rmeng.customer.R;
import com.zenvoto.HostedTest;
import com.zenvoto.activities.FragmentChangeActivity;
import com.zenvoto.config.BaseApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Job 26: today's news (SyncFragment) and its attachments. */
public class NewsJobsTest extends HostedTest {

	@Test
	public void readTodaysNewsThenCancelDownloadAndOpenItsAttachment() throws Exception {
		// Three bytes written into Processing before login leave a partial copy of the poster
		// there. The row is then expected to show the cancel control, and cancelling must delete
		// this file.
		File partial = new File(BaseApplication.getSubDir(app(), "Processing") + "monsoon_offer.png");
		Files.write(partial.toPath(), new byte[] { (byte) 0x89, 'P', 'N' });
		FragmentChangeActivity main = loginFirstTime();
		// Item 2 of the menu is the news screen, whose title is checked below.
		ListView list = list(open(main, 2).getView());

		assertEquals("News", main.getSupportActionBar().getTitle());
		assertEquals(1, list.getCount());
		View news = row(list, "Monsoon offer on hand tools");
		assertEquals("Sunrise Hardware Co.", text(news, R.id.newsFromText));
		// The body holds two paragraphs; trim drops whitespace around the shown text so only their
		// content is compared.
		assertEquals("Get 5% off on all hand tools this month.\n\nAsk your sales contact for details.", text(news, R.id.newsText).trim());
		assertEquals("Offer poster", text(news, R.id.newsAttachment));
		assertEquals(View.VISIBLE, news.findViewById(R.id.newsImageDownloadCancel).getVisibility());

		// One tap on cancel is expected to delete the partial file, show the toast and swap the
		// cancel control for the download control.
		news.findViewById(R.id.newsImageDownloadCancel).performClick();
		assertFalse(partial.exists());
		assertEquals("Downloading cancelled...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, news.findViewById(R.id.newsImageDownload).getVisibility());

		news.findViewById(R.id.newsImageDownload).performClick();
		// The download runs in the background, so the test waits until the progress bar is gone
		// before reading the finished file.
		waitFor(() -> news.findViewById(R.id.newsProgressBar).getVisibility() == View.GONE);
		File downloaded = new File(BaseApplication.getSubDir(app(), "Images") + "monsoon_offer.png");
		// The saved poster must match the test server's file byte for byte.
		assertArrayEquals(server.file("news_attachment/monsoon_offer.png"), Files.readAllBytes(downloaded.toPath()));
		news.findViewById(R.id.newsImage).performClick();
		assertEquals(downloaded.getPath(), opened(main));
	}

	/** A downloaded CSV is looked for in the Documents folder it was saved in, so it opens. */
	@Test
	public void downloadedCsvAttachmentOpens() {
		// A CSV is saved as "<news id>_<name>" under Documents, unlike the poster, which keeps its
		// plain name under Images. The start at midnight today puts the item in today's list.
		int id = server.addNews("New rates", "<p>Rates from Monday.</p>", "rates.csv", LocalDate.now().atStartOfDay());
		FragmentChangeActivity main = loginFirstTime();
		View news = row(list(open(main, 2).getView()), "rates.csv");
		File downloaded = new File(BaseApplication.getSubDir(app(), "Documents") + id + "_rates.csv");
		// No tap starts this download, so the test waits for the file to exist and for the
		// progress bar to be gone.
		waitFor(() -> downloaded.exists() && news.findViewById(R.id.newsProgressBar).getVisibility() == View.GONE);

		news.findViewById(R.id.newsImage).performClick();
		assertEquals(downloaded.getPath(), opened(main));
	}

	/** News that starts after midnight is listed from its start time on its first day. */
	@Test
	public void newsIsListedFromItsStartTimeOnItsFirstDay() {
		// A start of now is later than midnight. The test has no assert of its own and relies on
		// row finding the row titled "Stock count".
		server.addNews("Stock count", "<p>Closed from five today.</p>", null, LocalDateTime.now());
		row(list(open(loginFirstTime(), 2).getView()), "Stock count");
	}

	/** News opened again before its download has begun starts no second download of the file. */
	@Test
	public void newsOpenedAgainBeforeItsDownloadBeginsStartsNoSecondOne() {
		FragmentChangeActivity main = loginFirstTime();
		List<Runnable> held = new ArrayList<>();
		// Every AsyncTask is collected here instead of being run, so no download begins while the
		// screen is opened twice.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		row(list(open(main, 2).getView()), "Offer poster");
		row(list(open(main, 2).getView()), "Offer poster");
		// Opening the screen twice must queue exactly one task.
		assertEquals(1, held.size());
	}

	/** A download whose copy into its folder fails is reported, and not left "in progress". */
	@Test
	public void downloadWhoseCopyFailsIsReportedAndNotLeftInProgress() throws Exception {
		// Replacing the Images folder with an empty plain file of the same name makes the copy out
		// of Processing fail.
		File images = new File(BaseApplication.getSubDir(app(), "Images"));
		images.delete();
		Files.write(images.toPath(), new byte[0]);
		open(loginFirstTime(), 2);
		waitFor(() -> ShadowToast.showedToast("Download failed"));
		// After the failure, the partial file must not remain in Processing.
		assertFalse(new File(BaseApplication.getSubDir(app(), "Processing") + "monsoon_offer.png").exists());
	}

	/**
	 * android.R.id.list is the platform id of the list in a ListFragment layout.
	 */
	private static ListView list(View screen) {
		return (ListView) screen.findViewById(android.R.id.list);
	}
}
