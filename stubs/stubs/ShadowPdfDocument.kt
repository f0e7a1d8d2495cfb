/*
 * STAND-IN, not part of the app: Android's PDF writer (android.graphics.pdf.PdfDocument) has no working native part under
 * Robolectric, so the first startPage fails with "document is closed!". This Robolectric shadow, registered for every run in
 * src/test/resources/robolectric.properties, takes its place: each page hands out a Canvas on a page-sized Bitmap, and
 * writeTo writes one PDF page per finished page, with that page's bitmap as its image, through Apache PDFBox.
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val finished = mutableListOf<Pair<PdfDocument.PageInfo, Bitmap>>()
    private var current: Pair<PdfDocument.Page, Bitmap>? = null
    private var closed = false

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(current == null) { "current page not finished!" }
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val page = ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo),
        )
        current = page to bitmap
        return page
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        check(!closed) { "document is closed!" }
        val (open, bitmap) = checkNotNull(current) { "no page started" }
        require(page === open) { "invalid page" }
        finished += page.info to bitmap
        current = null
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        check(current == null) { "current page not finished!" }
        PDDocument().use { pdf ->
            for ((info, bitmap) in finished) {
                val width = info.pageWidth.toFloat()
                val height = info.pageHeight.toFloat()
                val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
                val page = PDPage(PDRectangle(width, height))
                pdf.addPage(page)
                val image = PDImageXObject.createFromByteArray(pdf, png, "page-${info.pageNumber}.png")
                PDPageContentStream(pdf, page).use { it.drawImage(image, 0f, 0f, width, height) }
            }
            pdf.save(out)
        }
    }

    @Implementation
    fun close() {
        closed = true
        current = null
        finished.clear()
    }
}
