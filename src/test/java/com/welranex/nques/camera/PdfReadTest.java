/*
 * Opens an uploaded two-page PDF from an attachment click and checks that the reader lists both
 * pages at screen width. A second test checks that a URL with nothing behind it leaves the reader
 * with its error refresh button and no page adapter. Both tests run with the Pdfium shadow
 * replacing the platform PDF processor. The shadow reads page sizes from the document's own text,
 * so the page count and proportions the reader sees come from the MediaBox entries in PDF.
 */
package com.welranex.nques.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.FileUtils;
import com.welranex.nques.R;
import com.welranex.nques.common.Utils;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.testing.StandInServer;
import com.welranex.widget.pdf.PdfReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An attached PDF is downloaded and opens in the reader, a page under the other. */
@RunWith(AppTestRunner.class)
@Config(shadows = PdfReadTest.Pdfium.class)
public class PdfReadTest {

    /** Two A4 pages. */
    private static final byte[] PDF = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);

    @Test
    public void anAttachedPdfOpensAndShowsItsPages() throws Exception {
        Accounts.Account reader = Accounts.signUp("Secret123");
        // WatchMediaTest.upload posts the bytes as multipart form data and returns the URL the
        // server serves them at, so the download later fetches exactly PDF.
        String url = WatchMediaTest.upload(reader, "Agenda.pdf", "application/pdf", PDF);
        Accounts.logInApp(reader);
        // the device's storage has room for downloads
        ShadowStatFs.registerStats(FileUtils.getStorageFileDir(RuntimeEnvironment.getApplication()), 100_000, 50_000, 50_000);
        AppDriver driver = new AppDriver();
        Activity start = Kit.start(driver);

        // The size given is PDF's length and the URL is the one the upload returned.
        Utils.clickAttachFileEvent(start, new RemoteFile("f1", PDF.length, "application/pdf", "Agenda.pdf", "", "", url, 0));
        Activity pdf = driver.settle();
        assertTrue(pdf instanceof PdfReadActivity);
        RecyclerView pages = pdf.findViewById(R.id.rv_pdf_pages);
        // The adapter is only set once the document has been read, so the test polls for it
        // instead of reading it at once; the error test relies on it staying null.
        Kit.until(driver, () -> pages.getAdapter() != null);
        // Two comes from the shadow's getNumPages: four numbers parsed from two page objects,
        // halved.
        assertEquals(2, pages.getAdapter().getItemCount());
        // Advancing the clock gives the first row time to get its bitmap before the row is read.
        driver.advance(Duration.ofSeconds(1));
        // each page is drawn at the screen's width, in the page's proportions
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        int width = pdf.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, page.getWidth());
        // The expected height keeps the 842:595 ratio with integer division; for example, a
        // 1080-pixel-wide screen gives 1080 * 842 / 595 = 909360 / 595 = 1528.
        assertEquals(width * 842 / 595, page.getHeight());
    }

    @Test
    public void aMissingDocumentShowsTheErrorWithItsRefreshAndNoPages() throws Exception {
        Accounts.logInApp(Accounts.signUp("Secret123"));
        AppDriver driver = new AppDriver();
        Activity start = Kit.start(driver);

        // Nothing was uploaded under /file/none, so the reader gets no document from this URL.
        String missing = StandInServer.get().baseUrl() + "/file/none";
        Utils.clickAttachFileEvent(start, new RemoteFile("f2", 10, "application/pdf", "Gone.pdf", "", "", missing, 0));
        Activity gone = driver.settle();
        Kit.until(driver, () -> gone.findViewById(R.id.btn_error_refresh) != null);
        // With no adapter, no page rows exist for the failed document.
        assertEquals(null, ((RecyclerView) gone.findViewById(R.id.rv_pdf_pages)).getAdapter());
    }

    /** The device's PDF engine (pdfium, native): reads the pages and their sizes from the document. */
    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    public static class Pdfium {
        /**
         * The whole document as ISO-8859-1 text, one char per byte; create sets it and every page
         * query parses it.
         */
        private String mDocument;

        @Implementation
        protected void create(ParcelFileDescriptor input, android.graphics.pdf.LoadParams params) throws IOException {
            mDocument = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
            // Anything not starting with the PDF header fails to open with an IOException, which
            // the caller of create receives.
            if (!mDocument.startsWith("%PDF")) {
                throw new IOException("not a PDF");
            }
        }

        @Implementation
        protected int getNumPages() {
            // Each page adds two entries, width then height, so the count is half the list; for
            // PDF that is 4 / 2 = 2.
            return pageSizes().size() / 2;
        }

        @Implementation
        protected int getPageWidth(int page) {
            // The width of page n sits at index 2n; page 1 of PDF reads index 2, which is 595.
            return pageSizes().get(2 * page);
        }

        @Implementation
        protected int getPageHeight(int page) {
            // The height of page n sits at index 2n + 1; page 1 of PDF reads index 3, which is
            // 842.
            return pageSizes().get(2 * page + 1);
        }

        @Implementation
        protected void retainPage(int page) {
        }

        @Implementation
        protected void releasePage(int page) {
        }

        /**
         * Drawing leaves the bitmap untouched; the tests check only the bitmap's size.
         */
        @Implementation
        protected void renderPage(int page, Bitmap bitmap, android.graphics.Rect clip, android.graphics.Matrix transform,
                                  android.graphics.pdf.RenderParams params, boolean renderFormFields) {
        }

        @Implementation
        protected void ensurePdfDestroyed() {
        }

        /**
         * Parses the document again on each call and returns widths and heights interleaved in
         * page order.
         */
        private java.util.List<Integer> pageSizes() {
            java.util.List<Integer> sizes = new java.util.ArrayList<>();
            // The \b keeps "/Type /Pages" from matching, because an s follows Page. The dot does
            // not cross line breaks, so a page's type and MediaBox must share one line, as they do
            // in PDF. Only boxes starting at 0 0 are counted.
            Matcher page = Pattern.compile("/Type /Page\\b.*?/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(mDocument);
            while (page.find()) {
                sizes.add(Integer.parseInt(page.group(1)));
                sizes.add(Integer.parseInt(page.group(2)));
            }
            return sizes;
        }
    }
}
