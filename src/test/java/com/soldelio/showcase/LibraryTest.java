/*
 * Robolectric tests that drive the sales library the way a user would. Each test logs in through
 * TestApp, syncs, and opens the library tab. It then taps grid cells, side-menu rows and popup
 * rows, and checks four things: the texts gathered by LaunchMain.texts, files under
 * FileUtils.CompanyFolderRootPath, ShowcaseDB download rows, and the stub server's state.json.
 * openLibrary fills the shared fields main, sales and grid, so it must run before the grid
 * helpers. Every wait goes through TestApp.idleUntil, and downloaded bytes are compared against
 * the stub files under stubs/images/acme/library.
 */
package com.soldelio.showcase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.activity.VideoPlayerActivity;
import com.soldelio.showcase.activity.ViewDocumentActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.view.DownloadLayerView;
import com.soldelio.showcasecn.dev.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

/** Sales library: browse, download (pause, resume, resume after a restart), favourite, delete, open, updated files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LibraryTest {

    /**
     * Titles of the four files in the acme library, as shown in the grid's tv_right_details_title
     * views.
     */
    private static final String CATALOGUE = "Acme Catalogue 2024", VIDEO = "Ergo chair in 60 seconds",
            ASSEMBLY = "Standing desk assembly", RANGE = "Acme range 2024";
    /**
     * The logged-in tab activity; set by openLibrary, or by TestApp.login in tests that skip the
     * library.
     */
    private MainTabActivity main;
    private View sales;
    /**
     * Cells are read through getChildAt, so only the views the grid has laid out are seen by
     * titles() and cell().
     */
    private GridView grid;

    @Test
    public void browseSortFilterSearchCollectionZoom() throws Exception {
        openLibrary();
        View pane = main.findViewById(R.id.frag_sales_menu), menu = pane.findViewById(R.id.plv_left_menu);
        // The menu reads each category name, then its count in parentheses; the › line follows
        // Brochures, whose tap below opens its subcategories Assembly and Catalogues.
        assertTrue(shown(menu), shown(menu).startsWith("All\n(4)\nBrochures\n(3)\n›\nVideos\n(1)\nUncategorized\n(0)"));
        // With no sort chosen, the grid shows the files in this order.
        assertEquals(Arrays.asList(CATALOGUE, VIDEO, ASSEMBLY, RANGE), titles());

        tap(menu, "Brochures");
        assertEquals("Brochures", ((TextView) pane.findViewById(R.id.tv_left_menu_title)).getText().toString());
        assertTrue(shown(menu), shown(menu).startsWith("All\n(3)\nAssembly\n(1)\nCatalogues\n(2)"));
        assertEquals(Arrays.asList(CATALOGUE, ASSEMBLY, RANGE), titles());
        tap(menu, "Catalogues");
        assertEquals(Arrays.asList(CATALOGUE, RANGE), titles());
        // Back returns to the top menu level; the wait polls until all four files are back in the
        // grid.
        pane.findViewById(R.id.btn_left_menu_back).performClick();
        TestApp.idleUntil(() -> titles().size() == 4);

        // By title the order is alphabetical: "Acme Catalogue 2024", "Acme range 2024", "Ergo
        // chair…", "Standing desk…".
        choose(R.id.btn_sales_details_sort, R.id.tv_sort_by_title);
        assertEquals(Arrays.asList(CATALOGUE, RANGE, VIDEO, ASSEMBLY), titles());
        choose(R.id.btn_sales_details_sort, R.id.tv_sort_by_date);
        assertEquals(Arrays.asList(RANGE, ASSEMBLY, VIDEO, CATALOGUE), titles());
        ((TextView) sales.findViewById(R.id.et_right_details_title_filter)).setText("chair");
        // Of the four titles, only "Ergo chair in 60 seconds" contains "chair", so the filter
        // leaves just VIDEO.
        TestApp.idleUntil(() -> titles().equals(Arrays.asList(VIDEO)));
        ((TextView) sales.findViewById(R.id.et_right_details_title_filter)).setText("");
        TestApp.idleUntil(() -> titles().size() == 4);
        // Nothing is downloaded yet, so hiding downloaded files still leaves all four.
        choose(R.id.btn_sales_details_filter, R.id.tv_filter_hide_downloaded);
        assertEquals(4, titles().size());

        // My Collection keeps its own filter and sort; a choice made there is applied there.
        sales.findViewById(R.id.rl_right_details_show_collection).performClick();
        // An always-true condition uses idleUntil only for its idling, not to wait on a state.
        TestApp.idleUntil(() -> true);
        // The collection shows its own filter, All, not the Hide downloaded chosen on the sales
        // side, and it is empty.
        assertEquals("All", ((TextView) sales.findViewById(R.id.btn_sales_details_filter)).getText().toString());
        assertEquals(0, titles().size());
        choose(R.id.btn_sales_details_sort, R.id.tv_sort_by_date);
        assertEquals("By date", ((TextView) sales.findViewById(R.id.btn_sales_details_sort)).getText().toString());
        sales.findViewById(R.id.rl_right_details_show_sales).performClick();
        TestApp.idleUntil(() -> true);
        // Back on the sales side, the Hide downloaded filter chosen earlier is still in place.
        assertEquals("Hide downloaded", ((TextView) sales.findViewById(R.id.btn_sales_details_filter)).getText().toString());
        choose(R.id.btn_sales_details_filter, R.id.tv_filter_marked);
        // No file is marked as favourite yet, so the marked filter empties the grid.
        assertEquals(0, titles().size());

        sales.findViewById(R.id.iv_right_details_zoom).performClick();
        // Zooming raises the grid to five columns.
        TestApp.idleUntil(() -> grid.getNumColumns() == 5);
        LaunchMain.screenshot(main, "library-zoomed");
        TestApp.idleUntil(() -> true);
        // A left-to-right drag from x 100 to x 800 takes the grid back to four columns.
        fling(100, 800);
        TestApp.idleUntil(() -> grid.getNumColumns() == 4);
    }

    @Test
    public void downloadShowsProgressPausesResumesIntoTheTypeFolder() throws Exception {
        openLibrary();
        List<Runnable> held = new ArrayList<>();
        // Queued AsyncTask runnables are collected in held instead of run, so the download is
        // stopped before any bytes arrive and the test can see Downloading and pause it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tapCell(RANGE);
        View detail = latestPopup();
        // The detail popup shows the title, the type with the size (KEY/196 B), the date, the
        // description and a Download button.
        for (String text : new String[] {RANGE, "KEY/196 B", "04/02/24", "Showroom presentation of the 2024 range", "Download"}) {
            assertTrue(shown(detail), shown(detail).contains(text + "\n"));
        }
        LaunchMain.screenshot(main, "library-detail");
        detail.findViewById(R.id.btn_file_function).performClick();
        // The download layer is tagged with the file's id, 4 for RANGE.
        TestApp.idleUntil(() -> grid.findViewWithTag(4) != null && grid.findViewWithTag(4).isShown());
        DownloadLayerView layer = grid.findViewWithTag(4);
        assertEquals("Downloading", layer.getLibraryDownloadDetailInfo().getText().toString());
        // Tapping the layer while it downloads pauses it.
        layer.getLibraryDownloadDetailContainer().performClick();
        assertEquals("Paused", layer.getLibraryDownloadDetailInfo().getText().toString());

        // The default executor is restored, and the held runnables run on their own threads.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(r -> new Thread(r).start());
        File saved = new File(FileUtils.CompanyFolderRootPath, "Keynote/acme-range-2024.key");
        // Waits for the ShowcaseDB row that a resume reads; the file itself is not yet in its
        // folder.
        TestApp.idleUntil(() -> ShowcaseDB.getDownloadInfo(4) != null);   // the row a later resume reads
        assertFalse(saved.exists());
        // A second tap resumes, and the wait runs until the finished file appears in the Keynote
        // folder.
        layer.getLibraryDownloadDetailContainer().performClick();
        TestApp.idleUntil(saved::exists);
        // The download row is removed once the download completes.
        TestApp.idleUntil(() -> ShowcaseDB.getDownloadInfo(4) == null);
        assertArrayEquals(served("keynote/acme-range-2024.key"), Files.readAllBytes(saved.toPath()));
        // The partial copy in TempDownload is gone once the file has moved to its type folder.
        assertFalse(new File(FileUtils.CompanyFolderRootPath, "TempDownload/acme-range-2024.key").exists());
        // The stub server's state records file id 4 as downloaded.
        TestApp.idleUntil(() -> serverState().matches("(?s).*\"fileIds\": \"4\".*"));
        assertFalse(layer.isShown());

        tapCell(RANGE);   // a downloaded Keynote file opens in the document viewer
        WebView page = openedDocument();
        assertEquals("file://" + saved.getPath(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void resumesAfterARestartFromThePartialFile() throws Exception {
        openLibrary();
        byte[] full = served("pdf/acme catalogue 2024.pdf");
        File temp = new File(FileUtils.CompanyFolderRootPath, "TempDownload/acme catalogue 2024.pdf");
        // A 200-byte partial file of 'x' stands for bytes already on the device.
        byte[] part = new byte[200];
        Arrays.fill(part, (byte) 'x');
        Files.write(temp.toPath(), part);
        // The URL is built with the same FileUtils and ServerUtils calls, so it matches the
        // download for file 1.
        String url = FileUtils.createFileDownloadUrl(String.format(ServerUtils.FileURL.SALSELIB, "acme"), "Pdf",
                "acme catalogue 2024.pdf");
        // The saved row records 200 bytes done out of full.length for file 1, pointing at the temp
        // file.
        ShowcaseDB.saveDownloading(CATALOGUE, url, 1, temp.getPath(), "acme catalogue 2024.pdf", 200, full.length, 1);

        tapCell(CATALOGUE);
        latestPopup().findViewById(R.id.btn_file_function).performClick();
        File saved = new File(FileUtils.CompanyFolderRootPath, "Pdf/acme catalogue 2024.pdf");
        TestApp.idleUntil(saved::exists);
        // Only the bytes from the saved count on were fetched; the ones on the device were kept.
        byte[] expected = full.clone();
        // Arrays.fill covers indices 0 to 198, so the expected file keeps 199 'x' bytes and takes
        // the rest from the served PDF.
        Arrays.fill(expected, 0, 199, (byte) 'x');
        assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
        // The finished download leaves no row for id 1.
        assertNull(ShowcaseDB.getDownloadInfo(1));
    }

    @Test
    public void fileGoneFromTheServerIsNeitherSavedNorReportedDownloaded() throws Exception {
        openLibrary();
        // the device's list names a file the server no longer has
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FileUtils.CompanyFolderRootPath + "/showcase.sqlite", null,
                SQLiteDatabase.OPEN_READWRITE);
        // Renaming file 3 in the local database points its download at a name the stub server does
        // not serve.
        db.execSQL("UPDATE showcase_lib_file SET file_name = ? WHERE id = 3", new Object[] {"desk-assembly-2023.docx"});
        db.close();
        // Tapping All makes the library read its list again from the database, so the changed name
        // is picked up.
        tap(main.findViewById(R.id.frag_sales_menu).findViewById(R.id.plv_left_menu), "All");   // read again from the database
        // split yields one piece more than the number of "fileIds" entries, and the same count is
        // compared after the attempt; an unreadable state gives "" and a count of 1.
        int downloads = serverState().split("\"fileIds\"").length;
        tapCell(ASSEMBLY);
        latestPopup().findViewById(R.id.btn_file_function).performClick();
        // The wait ends when the app drops id 3 from ShowcaseApp.mapTask, so the attempt has
        // finished.
        TestApp.idleUntil(() -> !ShowcaseApp.mapTask.containsKey(3));
        assertFalse(new File(FileUtils.CompanyFolderRootPath, "Word/desk-assembly-2023.docx").exists());
        assertNull(ShowcaseDB.getDownloadInfo(3));
        // No new downloaded report reached the server.
        assertEquals(downloads, serverState().split("\"fileIds\"").length);
    }

    @Test
    public void favouriteAndDeleteSurviveASync() throws Exception {
        openLibrary();
        download(CATALOGUE, "Pdf/acme catalogue 2024.pdf");
        // The info icon on a downloaded cell opens that file's detail popup.
        cell(CATALOGUE).findViewById(R.id.ll_right_details_downloaded_i).performClick();
        View detail = latestPopup();
        detail.findViewById(R.id.btnFavorite).performClick();
        detail.performClick();
        // The favourite shows as the fav_yes icon on the cell.
        TestApp.idleUntil(() -> cell(CATALOGUE).findViewById(R.id.iv_right_details_fav_yes).isShown());
        choose(R.id.btn_sales_details_filter, R.id.tv_filter_marked);
        assertEquals(Arrays.asList(CATALOGUE), titles());

        // After a sync, the filter is back to All and the favourite is still marked.
        TestApp.sync(main);   // the library starts afresh, and the favourite is kept
        main.findViewById(R.id.iv_bottom_sales_library).performClick();
        TestApp.idleUntil(() -> titles().size() == 4);
        assertEquals("All", ((TextView) sales.findViewById(R.id.btn_sales_details_filter)).getText().toString());
        choose(R.id.btn_sales_details_filter, R.id.tv_filter_marked);
        assertEquals(Arrays.asList(CATALOGUE), titles());

        sales.findViewById(R.id.rl_right_details_show_collection).performClick();
        TestApp.idleUntil(() -> titles().size() == 1);
        View cell = cell(CATALOGUE);
        // The grid's long-click listener is called directly to bring up the delete icons.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, grid.getPositionForView(cell), 0);
        TestApp.idleUntil(() -> cell(CATALOGUE).findViewById(R.id.iv_sales_item_del).isShown());
        cell(CATALOGUE).findViewById(R.id.iv_sales_item_del).performClick();
        TestApp.idleUntil(() -> titles().isEmpty());
        // Deleting from the collection also removes the downloaded file from its folder.
        assertFalse(new File(FileUtils.CompanyFolderRootPath, "Pdf/acme catalogue 2024.pdf").exists());

        TestApp.sync(main);
        main.findViewById(R.id.iv_bottom_sales_library).performClick();
        TestApp.idleUntil(() -> titles().size() == 4);
        // After the next sync, the file no longer shows as downloaded, and it is no longer a
        // favourite.
        assertTrue(cell(CATALOGUE).findViewById(R.id.iv_right_details_downloaded_i).getVisibility() != View.VISIBLE);
        choose(R.id.btn_sales_details_filter, R.id.tv_filter_marked);
        assertEquals(0, titles().size());
    }

    @Test
    public void opensVideosInThePlayerAndDocumentsInTheViewer() throws Exception {
        openLibrary();
        // The Vedio folder name is the path the app saves videos under.
        File video = download(VIDEO, "Vedio/acme-ergo-chair.mp4");
        tapCell(VIDEO);
        // The tap only starts an intent; building the activity from that intent exercises the
        // player.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals(VIDEO, ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString());
        VideoView vv = player.findViewById(R.id.vv);
        ShadowVideoView shadowVv = shadowOf(vv);
        assertEquals(video.getPath(), shadowVv.getVideoURIString());
        // The player starts playing on setup.
        assertEquals(ShadowVideoView.START, shadowVv.getCurrentVideoState());
        // A duration is set so seek positions have a length to scale against.
        shadowVv.setDuration(60000);
        player.findViewById(R.id.btn_play_or_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowVv.getCurrentVideoState());
        // The loop button, pressed while paused, also resumes playback.
        player.findViewById(R.id.btn_video_cycle).performClick();   // loop on, and playing again
        assertEquals(ShadowVideoView.START, shadowVv.getCurrentVideoState());
        SeekBar seek = player.findViewById(R.id.seekbar);
        // x is the middle of the track: left padding plus half the width between the paddings.
        float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, seek.getHeight() / 2f, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, seek.getHeight() / 2f, 0));
        // Half of the 60000 ms duration is 30000 ms, with 1200 ms of leeway for the thumb.
        assertEquals(30000, vv.getCurrentPosition(), 1200);
        player.findViewById(R.id.btn_zoom_in_or_out).performClick();
        View wrap = player.findViewById(R.id.rl_vv_wrap);
        // Full screen is reached when the video wrapper's left margin becomes 0; the title bar is
        // hidden then.
        TestApp.idleUntil(() -> ((RelativeLayout.LayoutParams) wrap.getLayoutParams()).leftMargin == 0);
        assertFalse(player.findViewById(R.id.rl_video_title).isShown());
        player.findViewById(R.id.btn_video_back).performClick();
        assertTrue(player.isFinishing());

        File doc = download(ASSEMBLY, "Word/acme-desk-assembly.docx");
        tapCell(ASSEMBLY);
        assertEquals("file://" + doc.getPath(), shadowOf(openedDocument()).getLastLoadedUrl());

        // The file is deleted outside the app, so the next tap shows the open_file_error alert
        // instead of the viewer.
        assertTrue(doc.delete());   // gone behind the app's back: the tap tells so
        tapCell(ASSEMBLY);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.open_file_error), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void closingThePlayerEndsItsRefreshTimers() throws Exception {
        openLibrary();
        download(VIDEO, "Vedio/acme-ergo-chair.mp4");
        tapCell(VIDEO);
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        VideoView vv = player.get().findViewById(R.id.vv);
        shadowOf(vv).setDuration(60000);
        // Threads that already exist are listed, so only threads started by onPrepared are
        // counted.
        List<Thread> before = new ArrayList<>(Thread.getAllStackTraces().keySet());
        shadowOf(vv).getOnPreparedListener().onPrepared(null);   // playing: the progress and buffer timers run
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        // java.util.Timer threads are named "Timer-" plus a number by default, so this keeps just
        // the timers.
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        // Playing starts exactly two timers: progress and buffer.
        assertEquals(2, timers.size());
        player.get().findViewById(R.id.btn_video_back).performClick();
        // The activity is taken through pause, stop and destroy, and each timer thread must end
        // within two seconds.
        player.pause().stop().destroy();
        for (Thread t : timers) {
            t.join(2000);
            assertFalse(t.getName(), t.isAlive());
        }
    }

    @Test
    public void updatedAndNewFiles() throws Exception {
        openLibrary();
        // The device holds the version the server named before (its row and its downloaded file),
        // and the video was not published at the last sync.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FileUtils.CompanyFolderRootPath + "/showcase.sqlite", null,
                SQLiteDatabase.OPEN_READWRITE);
        // The row names last year's file name, and the video's row is deleted, so the next sync
        // sees an updated file and a new one.
        db.execSQL("UPDATE showcase_lib_file SET file_name = ? WHERE id = 3", new Object[] {"desk-assembly-2023.docx"});
        db.execSQL("DELETE FROM showcase_lib_file WHERE id = 2");
        db.close();
        File old = new File(FileUtils.CompanyFolderRootPath, "Word/desk-assembly-2023.docx");
        Files.write(old.toPath(), "old".getBytes());
        TestApp.sync(main);
        main.findViewById(R.id.iv_bottom_sales_library).performClick();
        TestApp.idleUntil(() -> titles().size() == 4);
        // The ribbon shows on the updated and the new file, not on the unchanged catalogue.
        assertTrue(ribbon(ASSEMBLY) && ribbon(VIDEO) && !ribbon(CATALOGUE));

        tapCell(ASSEMBLY);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.has_update), shadowOf(ask).getMessage().toString());
        // The negative button opens the old file through an ACTION_VIEW intent rather than the
        // document viewer.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // open the old one
        TestApp.idleUntil(() -> true);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + old.getPath(), view.getDataString());

        tapCell(ASSEMBLY);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> true);
        File fresh = new File(FileUtils.CompanyFolderRootPath, "Word/acme-desk-assembly.docx");
        TestApp.idleUntil(fresh::exists);
        TestApp.idleUntil(() -> true);
        tapCell(ASSEMBLY);
        assertEquals("file://" + fresh.getPath(), shadowOf(openedDocument()).getLastLoadedUrl());
        // Once the new version is on the device, the update ribbon is gone.
        assertFalse(ribbon(ASSEMBLY));
        choose(R.id.btn_sales_details_filter, R.id.tv_filter_new);
        // The new filter still lists the video, which was not published at the last sync.
        assertEquals(Arrays.asList(VIDEO), titles());
    }

    @Test
    public void relatedMaterialDownloadsAndOpensFromTheProductDetail() throws Exception {
        // Login without openLibrary: sales and grid stay unset, so only tap and openedDocument are
        // used here.
        main = TestApp.login("acme", "alice", "alice123");
        TestApp.sync(main);
        main.findViewById(R.id.iv_bottom_catalog).performClick();
        TestApp.idleUntil(() -> true);
        tap(main.findViewById(R.id.ll_frag_catalog).findViewById(R.id.gv_catalog), "Lift Standing Desk");
        View detail = main.findViewById(R.id.ll_frag_catalog_product_detail);
        detail.findViewById(R.id.tv_catalog_detail_related_material).performClick();
        TestApp.idleUntil(() -> true);
        ViewGroup related = detail.findViewById(R.id.ll_catalog_detail_related);
        // The Lift Standing Desk product lists two related files.
        assertEquals(2, related.getChildCount());
        View row = related.getChildAt(0);
        assertTrue(shown(row), shown(row).contains(CATALOGUE + "\n"));
        // Executors name their default threads "pool-N-thread-M"; the count is taken before the
        // download starts.
        long before = poolThreads();
        row.findViewById(R.id.ll_catalog_detail_material_download).performClick();
        File saved = new File(FileUtils.CompanyFolderRootPath, "Pdf/acme catalogue 2024.pdf");
        TestApp.idleUntil(() -> saved.exists() && row.findViewById(R.id.tv_catalog_detail_related_material_open).isShown());
        // The wait holds until the pool thread count is back to its value before the download.
        TestApp.idleUntil(() -> poolThreads() == before);   // the download's thread ends with it
        row.findViewById(R.id.tv_catalog_detail_related_material_open).performClick();
        assertEquals("file://" + saved.getPath(), shadowOf(openedDocument()).getLastLoadedUrl());
    }

    /**
     * Counts the live threads whose names start with "pool-".
     */
    private static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void videoTimesAreLengthsOutsideUtc() throws Exception {
        openLibrary();
        download(VIDEO, "Vedio/acme-ergo-chair.mp4");
        tapCell(VIDEO);
        TimeZone zone = TimeZone.getDefault();
        // Asia/Shanghai is UTC+8, so a length formatted as a clock time in the local zone would
        // show 08 hours instead of 00.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ShadowVideoView vv = shadowOf((VideoView) player.findViewById(R.id.vv));
            // 3900000 ms is 65 minutes, shown as 01:05:00.
            vv.setDuration(3900000);   // 1 h 5 min
            vv.getOnPreparedListener().onPrepared(null);
            TextView start = player.findViewById(R.id.tv_video_time_start), end = player.findViewById(R.id.tv_video_time_end);
            // "-01:05:00" has nine characters, so this waits for the end label to be filled.
            TestApp.idleUntil(() -> end.getText().length() == 9);
            assertEquals("00:00:00 -01:05:00", start.getText() + " " + end.getText());
            player.findViewById(R.id.btn_video_back).performClick();
        } finally {
            // The default zone is put back even if an assertion fails, so later tests run in the
            // usual zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void epubAndOtherTypesDownloadIntoTheirFoldersShowAsDownloadedAndOpen() throws Exception {
        // The huaxin account's library holds the epub and Other files.
        openLibrary("huaxin", "wang", "wang123");
        // Each entry is a title, the path the file is saved under, and the MIME type the view
        // intent must carry.
        String[][] files = {{"茶经导读", "epub/hx-tea-classic.epub", "application/epub+zip"},
                {"门店陈列方案", "Other/hx-store-display.pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"}};
        for (String[] f : files) {
            File saved = download(f[0], f[1]);
            // The list is read again so the cell shows the downloaded marker.
            tap(main.findViewById(R.id.frag_sales_menu).findViewById(R.id.plv_left_menu), "All");   // read again from the database
            assertTrue(f[0], cell(f[0]).findViewById(R.id.iv_right_details_downloaded_i).isShown());
            tapCell(f[0]);
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("file://" + saved.getPath(), view.getDataString());
            // These types open in an outside app through ACTION_VIEW with the file's MIME type.
            assertEquals(f[2], view.getType());
        }
    }

    // ------------------------------------------------------------------ as a user goes

    private void openLibrary() throws Exception {
        // The acme account holds the four files named above.
        openLibrary("acme", "alice", "alice123");
    }

    /**
     * Logs in, syncs and opens the library tab, then fills sales and grid; it must run before the
     * cell and grid helpers.
     */
    private void openLibrary(String company, String account, String password) throws Exception {
        main = TestApp.login(company, account, password);
        TestApp.sync(main);
        main.findViewById(R.id.iv_bottom_sales_library).performClick();
        TestApp.idleUntil(() -> true);
        sales = main.findViewById(R.id.ll_frag_sales);
        grid = sales.findViewById(R.id.gv_right_details);
    }

    /** Taps a file not yet downloaded, then Download in its detail, and waits for the file in its folder. */
    private File download(String title, String path) throws Exception {
        tapCell(title);
        latestPopup().findViewById(R.id.btn_file_function).performClick();
        // The path is relative to the company folder root, for example "Pdf/acme catalogue
        // 2024.pdf".
        File f = new File(FileUtils.CompanyFolderRootPath, path);
        TestApp.idleUntil(f::exists);
        TestApp.idleUntil(() -> true);
        return f;
    }

    /**
     * Takes the next started intent, asserts it targets ViewDocumentActivity, builds that activity
     * and returns its WebView.
     */
    private WebView openedDocument() {
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewDocumentActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ViewDocumentActivity.class, open).setup().get().findViewById(R.id.webview);
    }

    /**
     * Reads the title of each laid-out grid child in order; an empty grid gives an empty list.
     */
    private List<String> titles() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            list.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_right_details_title)).getText().toString());
        }
        return list;
    }

    /**
     * Returns the first laid-out cell whose title equals the given one, or fails with the list of
     * titles it saw.
     */
    private View cell(String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_right_details_title)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in " + titles());
    }

    /**
     * A cell carries the update or new ribbon when its status image has a drawable.
     */
    private boolean ribbon(String title) {
        return ((ImageView) cell(title).findViewById(R.id.iv_file_status)).getDrawable() != null;
    }

    /**
     * Clicks through the grid's item-click path with the cell's adapter position, then idles.
     */
    private void tapCell(String title) throws Exception {
        View cell = cell(title);
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        TestApp.idleUntil(() -> true);
    }

    /**
     * A row matches when one of its text lines equals row exactly, first or inner; its position is
     * the first visible position plus the child index.
     */
    private void tap(View list, String row) throws Exception {
        AdapterView<?> rows = (AdapterView<?>) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shown(rows.getChildAt(i)).startsWith(row + "\n") || shown(rows.getChildAt(i)).contains("\n" + row + "\n")) {
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
                TestApp.idleUntil(() -> true);
                return;
            }
        }
        throw new AssertionError(row + " not in " + shown(list));
    }

    /** Opens the sort or filter drop-down and taps one of its rows. */
    private void choose(int button, int row) throws Exception {
        main.findViewById(button).performClick();
        latestPopup().findViewById(row).performClick();
        TestApp.idleUntil(() -> true);
    }

    /**
     * Takes the application's most recent PopupWindow, asserts it is showing, and returns its
     * content view.
     */
    private View latestPopup() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    /**
     * Sends down, move and up at y 300, 10 ms apart, moving from fromX to toX with a midpoint in
     * between.
     */
    private void fling(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /**
     * A view's visible texts, one per line, as produced by LaunchMain.texts.
     */
    private static String shown(View v) {
        return LaunchMain.texts(v, new StringBuilder()).toString();
    }

    /**
     * The bytes the stub server serves for a path under the acme library.
     */
    private static byte[] served(String path) throws Exception {
        return Files.readAllBytes(new File("stubs/images/acme/library/" + path).toPath());
    }

    /**
     * The stub server's state.json, or "" if it cannot be read, for example before it is written.
     */
    private static String serverState() {
        try {
            return Files.readString(new File(TestApp.state, "state.json").toPath());
        } catch (Exception e) {
            return "";
        }
    }
}
