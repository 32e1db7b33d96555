/*
 * Runs a BookDbDownloadStep for a free verse book against a local ApiServer, on a fresh install
 * signed in as a guest. It checks that the step reports completion, that the book becomes active,
 * and that the book's file equals the database kept under target/databases. The listener writes
 * the step's outcome into a one-slot array, which the test polls until it is filled.
 */
package com.teldatec.core.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldatec.core.process.task.ProcessException;
import com.teldatec.exceptions.QuranException;
import com.teldatec.userdata.PurchaseRecord;

import io.bayan.quran.app.ServicesTestSupport;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.user.Product;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BookDbDownloadStepTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(8089);
        // A fresh install for each test, so book 17 starts inactive whatever earlier tests
        // downloaded.
        ServicesTestSupport.freshInstall();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFreeVerseBookIsDownloadedIntoItsFolder() throws Exception {
        ServicesTestSupport.signInAsGuest();
        VerseBook book = VerseBook.findById(17L);
        assertFalse(book.isActive());
        BookDbDownloadStep step = new BookDbDownloadStep(
                new PurchaseRecord(Product.findById(1017L), book.getDownloadUrl(), true));
        // Holds "done", "failed" or the exception itself, so the assertion message below can show
        // which one came.
        final Object[] outcome = new Object[1];
        step.listener = new DownloadStepListener() {
            @Override public void onStepCompleted(DownloadProcessStep s) { outcome[0] = "done"; }
            @Override public void onStepFailed(DownloadProcessStep s) { outcome[0] = "failed"; }
            @Override public void onDownloadError(DownloadStepException e) { outcome[0] = e; }
            @Override public void onDownloadError(QuranException e) { outcome[0] = e; }
            @Override public void onProcessError(ProcessException e) { outcome[0] = e; }
            // Messages and progress leave the slot empty, so only an outcome ends the wait.
            @Override public void showErrorMessage(String message) { }
            @Override public void onProcessProgress(DownloadProcessStep s) { }
            @Override public void onDownloadProgress(DownloadProcessStep s) { }
        };
        step.start();
        // Polls with the main looper running until a callback fills the slot; after 60 seconds of
        // nothing the wait fails.
        ServicesTestSupport.await(() -> outcome[0]);
        // The outcome doubles as the failure message, so a failed step prints the exception's text
        // rather than just false.
        assertTrue(String.valueOf(outcome[0]), "done".equals(outcome[0]));
        assertTrue(book.isActive());
        // The expected bytes are those of verse-book-017.dbx under target/databases, compared byte
        // for byte with the file at the book's resource path.
        assertArrayEquals(Files.readAllBytes(new File("target/databases/verse-book-017.dbx").toPath()),
                Files.readAllBytes(new File(ResourceLocator.getVerseBookFile(book)).toPath()));
    }
}
