/*
 * Renders an EinsatzReport as a multi-page A4 portrait PDF using only android.graphics drawing and
 * text layout. render runs the private Flow class twice over the same report: first with no
 * PdfDocument, only to count pages, then with a real document, so that every footer can print
 * "page/total". Flow keeps a running y cursor plus the current page and canvas, and breaks to a
 * new page through ensure/newPage whenever content would pass BOTTOM. Every drawing call inside
 * Flow goes through canvas?., so the counting pass moves y exactly as the drawing pass does. The
 * Canvas extension helpers share the module-level Paint objects and build a fresh TextPaint per
 * call.
 */
package de.obvatec.feuerwehr.atemschutz.export

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import de.obvatec.feuerwehr.atemschutz.domain.StartPressureRule
import de.obvatec.feuerwehr.atemschutz.export.EinsatzReport.Cell
import de.obvatec.feuerwehr.atemschutz.export.EinsatzReport.Column
import de.obvatec.feuerwehr.atemschutz.export.EinsatzReport.Row
import de.obvatec.feuerwehr.atemschutz.export.EinsatzReport.SquadBlock
import java.io.OutputStream

/**
 * PDF-Renderer für den atemschutztechnischen Einsatzbericht (A4 Hochformat):
 *  - Formularkopf: Einsatzort | Abschnitt, Überwacher | Datum | Einsatznr.,
 *    darunter Beginn/Abschluss/max. Fülldruck
 *  - je Trupp ein Block mit Titel-Zeile und rechtem Kanal-Feld, TF/TM-Zeilen und der
 *    Messtabelle (Nummer + TF/TM, je Spalte Druck und Zeit), danach Grenzwerte,
 *    Bilanz, Hinweise, Verlauf und Bemerkung
 *  - Bemerkungen + Grenzwerttabelle (Ziel/Rückzug bei/Rückzug nach/Abfrage) und
 *    Unterschriftenzeile
 *  - Ereignisprotokoll auf eigener Seite; Fußzeile mit Seitenzahl und Pflichthinweis
 *
 * Mehrseitig: Seiten werden umbrochen, wenn der Inhalt nicht mehr passt.
 * Reines android.graphics, keine zusätzlichen Libraries.
 */
object EinsatzPdfRenderer {

    /**
     * Page size in PostScript points (A4 is 595 × 842). PdfDocument page coordinates use the same
     * units.
     */
    private const val PAGE_W = 595
    private const val PAGE_H = 842

    // Seitenränder und Geometrie (Punkte)
    private const val L = 42f
    /**
     * R = 553 and W = 511. Every full-width box spans L..R.
     */
    private const val R = PAGE_W - L
    private const val W = R - L
    private const val TOP = 40f
    /**
     * BOTTOM = 790. ensure starts a new page once y + h would exceed it, which leaves room for the
     * footer separator at 800.
     */
    private const val BOTTOM = PAGE_H - 52f // Fußbereich ab hier

    // Zell-Maße
    private const val BLOCK_H = 128f   // Höhe des TF/TM-Blocks
    /**
     * The reference table is REF.size * REF_ROW high, which is 4 × 21 = 84 pt. notesAndReference
     * reserves exactly that much.
     */
    private const val REF_ROW = 21f    // Höhe einer Grenzwert-Zeile

    // Farben
    private val GREEN = Color.rgb(0, 176, 80)
    private val YELLOW = Color.rgb(255, 255, 0)
    private val RED = Color.rgb(255, 0, 0)
    private val GRAY = Color.rgb(217, 217, 217)
    private val LIGHT = Color.rgb(242, 242, 242)
    private val DARK_RED = Color.rgb(192, 0, 0)
    private val MUTED = Color.rgb(85, 85, 85)

    /**
     * Header fill for each measurement column. Any other column maps to white, and rect then skips
     * the fill.
     */
    private fun Column.color(): Int = when (this) {
        Column.GOAL -> GREEN
        Column.RETREAT -> YELLOW
        Column.END -> RED
        else -> Color.WHITE
    }

    /**
     * Returns a new TextPaint on every call. Callers that need the same style twice create it
     * twice.
     */
    private fun font(size: Float, bold: Boolean = false, color: Int = Color.BLACK): TextPaint =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size
            typeface = Typeface.create(Typeface.SANS_SERIF, if (bold) Typeface.BOLD else Typeface.NORMAL)
            this.color = color
        }

    /**
     * Thin stroke used for inner cell borders and the note and signature lines.
     */
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 0.6f; color = Color.BLACK
    }
    /**
     * Heavier stroke for the outer outlines of the form header, squad block, notes box and
     * reference table. These outlines are drawn after the inner cells so they sit on top.
     */
    private val thick = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 1.6f; color = Color.BLACK
    }
    /**
     * Shared fill paint whose colour rect overwrites right before each drawRect. Its colour at any
     * other time is whatever the previous call left.
     */
    private val fill = Paint().apply { style = Paint.Style.FILL }
    /**
     * Light gray hairline drawn under each event log entry.
     */
    private val hairGray = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 0.5f; color = GRAY
    }

    // ---- Primitive ----------------------------------------------------------------------------

    private fun Canvas.rect(l: Float, t: Float, r: Float, b: Float, fillColor: Int? = null, stroke: Paint? = line) {
        // A null or white fillColor draws no fill, only the outline. A null stroke (as in the
        // section bars) draws no outline.
        if (fillColor != null && fillColor != Color.WHITE) {
            fill.color = fillColor
            drawRect(l, t, r, b, fill)
        }
        stroke?.let { drawRect(l, t, r, b, it) }
    }

    private fun Canvas.text(s: String, x: Float, y: Float, p: TextPaint, maxW: Float = Float.MAX_VALUE) {
        // Empty strings draw nothing. Callers rely on this for blank cells and missing values.
        if (s.isEmpty()) return
        // Text is cut with an ellipsis only when a maxW is passed. Without one, long text can run
        // past its cell.
        val out = if (maxW != Float.MAX_VALUE) {
            TextUtils.ellipsize(s, p, maxW, TextUtils.TruncateAt.END).toString()
        } else s
        drawText(out, x, y, p)
    }

    /** Text zentriert in einem Rechteck (l,t)-(r,b). */
    private fun Canvas.center(s: String, l: Float, t: Float, r: Float, b: Float, p: TextPaint) {
        if (s.isEmpty()) return
        // Leaves 2 pt of padding on each side of the box before ellipsizing.
        val maxW = (r - l) - 4f
        val out = TextUtils.ellipsize(s, p, maxW, TextUtils.TruncateAt.END).toString()
        val tw = p.measureText(out)
        val fm = p.fontMetrics
        val cx = l + (r - l - tw) / 2f
        // Puts the baseline so the glyphs' vertical middle meets the box centre. Ascent is
        // negative, so for a box from 0 to 20 with ascent −9 and descent 2: cy = 10 − (−7)/2 =
        // 13.5.
        val cy = t + (b - t) / 2f - (fm.ascent + fm.descent) / 2f
        drawText(out, cx, cy, p)
    }

    /** Kombiniertes Label/Wert-Feld (Label fett, Wert normal) in (l,t)-(r,b). */
    private fun Canvas.labeled(label: String, value: String, l: Float, t: Float, r: Float, b: Float) {
        val pl = font(9f, bold = true)
        val pv = font(10f)
        // The baseline is set a fixed 3.5 pt below the box middle rather than derived from font
        // metrics. It suits the 9–10 pt fonts used here.
        val ty = t + (b - t) / 2f + 3.5f
        text(label, l + 3f, ty, pl)
        // The value starts 3 pt after the end of the bold label. Its width runs to 3 pt before the
        // right edge, and the value is ellipsized to fit.
        val vx = l + 6f + pl.measureText(label)
        text(value, vx, ty, pv, maxW = r - vx - 3f)
    }

    /**
     * Wraps text into a StaticLayout drawn at the origin, so callers translate the canvas first.
     * The width is truncated to an Int and forced to at least 10 so a narrow column still builds a
     * layout.
     */
    private fun layout(s: String, p: TextPaint, width: Float): StaticLayout =
        StaticLayout.Builder.obtain(s, 0, s.length, p, width.toInt().coerceAtLeast(10))
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setIncludePad(false)
            .build()

    // ---- Seitenkopf/Fuß -----------------------------------------------------------------------

    private fun Canvas.footer(report: EinsatzReport, page: Int, total: Int) {
        // The footer is only reached from Flow.finishPage, which returns early in the counting
        // pass. So the total = 0 used there never appears in print.
        val f = font(7.5f, color = MUTED)
        // Trennlinie über dem Fuß
        drawLine(L, PAGE_H - 42f, R, PAGE_H - 42f, line)
        // Baselines at 811 and 821 keep both footer lines between the separator at 800 and the
        // page edge at 842.
        text("Erstellt am ${report.createdAt} mit $FOOTER_APP", L, PAGE_H - 31f, f)
        val pn = "Seite $page/$total"
        val fb = font(8.5f, bold = true)
        // The page number is right-aligned by starting it one measured text width left of R.
        text(pn, R - fb.measureText(pn), PAGE_H - 31f, fb)
        text(DISCLAIMER, L, PAGE_H - 21f, font(6.5f, color = MUTED), maxW = W)
    }

    // ---- Formularkopf --------------------------------------------------------------------------

    private fun Canvas.drawFormHeader(report: EinsatzReport, top: Float): Float {
        // Draws the title and a two-row field grid, then one muted info line. It returns y
        // advanced by 18 + 22 + 22 + 14 = 76 pt, which Flow.run's counting pass adds by hand
        // instead.
        val h = report.header
        // Titel
        center("Atemschutzüberwachung Beispielwache", L, top - 10f, R, top + 12f, font(14f, bold = true))
        var y = top + 18f
        val r1b = y + 22f
        val r2b = r1b + 22f
        // Raster: zwei Felder oben, drei Felder unten
        val c1 = L + W * 0.54f
        val c2 = L + W * 0.78f
        rect(L, y, c1, r1b)
        rect(c1, y, R, r1b)
        rect(L, r1b, c1, r2b)
        rect(c1, r1b, c2, r2b)
        rect(c2, r1b, R, r2b)
        // The thick outline comes after the five cells so it covers their outer edges.
        rect(L, y, R, r2b, stroke = thick)
        labeled("Einsatzort:", h.location, L, y, c1, r1b)
        labeled("Abschnitt:", h.section, c1, y, R, r1b)
        labeled("Überwacher:", h.supervisor, L, r1b, c1, r2b)
        labeled("Datum:", h.date, c1, r1b, c2, r2b)
        labeled("Einsatznr.:", h.incident, c2, r1b, R, r2b)
        y = r2b
        text(
            "Beginn: ${h.begin}   ·   Abschluss: ${h.end}   ·   Max. Fülldruck: ${h.maxBar} bar " +
                "(Mindest-Startdruck ${StartPressureRule.minStartBar(h.maxBar)} bar)",
            L + 2f, y + 10f, font(7.5f, color = MUTED), maxW = W
        )
        // The return value must stay at top + 76. The counting pass in Flow.run hard-codes that
        // height to get the same page breaks.
        return y + 14f
    }

    // ---- Trupp-Messblock -----------------------------------------------------------------------

    /** Zeichnet den TF/TM-Messblock eines Trupps ab [top] (Höhe [BLOCK_H]). */
    private fun Canvas.drawSquadBlock(nr: Int?, b: SquadBlock?, top: Float) {
        // Kopfzeile: Titel links, Kanalfeld rechts
        val headH = 20f
        // The channel field takes the right 28 % of the width. The title is ellipsized to the
        // remaining 72 % minus padding.
        val kanalL = L + W * 0.72f
        rect(L, top, kanalL, top + headH)
        rect(kanalL, top, R, top + headH)
        // With no block, the title falls back to the default title for index nr − 1. A missing nr
        // uses index 0.
        val title = b?.title ?: EinsatzReport.defaultTitle((nr ?: 1) - 1)
        // " -" is added when there is no block or when the title still equals the default title
        // for its own squadIndex. A renamed squad is shown as given.
        val shown = if (b == null || title == EinsatzReport.defaultTitle(b.squadIndex)) "$title -" else title
        text(shown, L + 3f, top + 15f, font(12f, bold = true), maxW = W * 0.72f - 6f)
        labeled("Kanal:", b?.kanal ?: "", kanalL, top, R, top + headH)

        // TF / TM Zeilen (TM grau hinterlegt)
        val y1 = top + headH
        rect(L, y1, R, y1 + 18f)
        labeled("TF=", b?.tf ?: "", L, y1, R, y1 + 18f)
        val y2 = y1 + 18f
        rect(L, y2, R, y2 + 18f, GRAY)
        labeled("TM=", b?.tm ?: "", L, y2, R, y2 + 18f)

        // Tabelle: Nummer + TF/TM links, Messspalten rechts
        val tY = y2 + 18f
        // Block rows below the TF/TM lines: 17 pt column header, 17 pt Druck/Zeit labels, and 19
        // pt each for TF and TM. Adding the 20 + 18 + 18 above gives 128 pt, which equals BLOCK_H.
        val headMid = tY + 17f   // Spaltenkopf | Druck/Zeit
        val rowTf = tY + 34f     // Oberkante TF-Zeile
        val rowTm = rowTf + 19f  // Oberkante TM-Zeile
        val bottom = rowTm + 19f
        // The number column is 36 pt wide. Each measurement column is 2 × 47.5 = 95 pt, so the row
        // reaches R exactly when there are five columns: (553 − 78) / 95 = 5.
        val unitR = L + 36f
        val half = 47.5f
        rect(L, tY, unitR, rowTf)
        center(nr?.toString() ?: "–", L, tY, unitR, rowTf, font(22f, bold = true))
        rect(L, rowTf, unitR, rowTm)
        center("TF", L, rowTf, unitR, rowTm, font(9f, bold = true))
        rect(L, rowTm, unitR, bottom, GRAY)
        center("TM", L, rowTm, unitR, bottom, font(9f, bold = true))
        val small = font(8.5f)
        val cellVal = font(10f, bold = true)

        // Messspalten: Spaltenkopf, darunter Druck (TF/TM) links und Zeit rechts
        Column.entries.forEachIndexed { colIndex, col ->
            val cl = unitR + colIndex * 2 * half
            val cm = cl + half
            val cr = cm + half
            rect(cl, tY, cr, headMid, col.color())
            center(col.label, cl, tY, cr, headMid, font(9.5f, bold = true))
            rect(cl, headMid, cm, rowTf)
            rect(cm, headMid, cr, rowTf)
            center("Druck", cl, headMid, cm, rowTf, small)
            center("Zeit", cm, headMid, cr, rowTf, small)
            rect(cl, rowTf, cm, rowTm)
            rect(cl, rowTm, cm, bottom, GRAY)
            // A single time cell spans both the TF and TM rows. Only pressures are split per
            // person.
            rect(cm, rowTf, cr, bottom)
            // A missing block or a column without an entry falls back to a default Cell().
            val cell = b?.cells?.get(col) ?: Cell()
            center(cell.tf, cl, rowTf, cm, rowTm, cellVal)
            center(cell.tm, cl, rowTm, cm, bottom, cellVal)
            center(cell.time, cm, rowTf, cr, bottom, cellVal)
        }
        rect(L, top, R, bottom, stroke = thick)
    }

    // ---- Bemerkungen + Grenzwerttabelle --------------------------------------------------------

    private fun Canvas.drawReferenceTable(top: Float) {
        // Row fills are green, yellow, gray, then white for the name column. Value cells follow
        // the rules below.
        for ((row, item) in REF.withIndex()) {
            val (name, vals) = item
            val y = top + row * REF_ROW
            val fillC = when (row) { 0 -> GREEN; 1 -> YELLOW; 2 -> GRAY; else -> Color.WHITE }
            // The name column is 84 pt. The nine value cells split the remaining 427 pt, about
            // 47.4 pt each, so each REF row must hold nine values.
            val nameW = 84f
            rect(L, y, L + nameW, y + REF_ROW, fillColor = fillC)
            center(name, L, y, L + nameW, y + REF_ROW, font(7.5f, bold = true))
            val cellW = (W - nameW) / 9f
            vals.forEachIndexed { i, v ->
                val cfill = when {
                    row == 0 -> GREEN // Ziel erreicht: alles grün
                    i >= 7 -> RED
                    i >= 5 -> YELLOW
                    row == 2 -> GRAY
                    else -> Color.WHITE
                }
                val cl = L + nameW + i * cellW
                val cr = cl + cellW
                rect(cl, y, cr, y + REF_ROW, fillColor = cfill)
                center(v, cl, y, cr, y + REF_ROW, font(9f, bold = true))
            }
        }
        // The outer outline covers all REF rows, 84 pt for the four rows.
        rect(L, top, R, top + REF.size * REF_ROW, stroke = thick)
    }

    // ---- Flow ----------------------------------------------------------------------------------

    /**
     * Zeichnet den gesamten Bericht; zuerst mit doc==null (nur Seitenzählung),
     * dann echt — dieselbe Logik, damit Umbrüche identisch bleiben.
     */
    private class Flow(val report: EinsatzReport, val doc: PdfDocument?, val total: Int = 0) {
        /**
         * The canvas is null for the whole counting pass and between finishPage and the next
         * newPage. Every drawing step checks it, and only y advances unconditionally.
         */
        private var canvas: Canvas? = null
        private var page: PdfDocument.Page? = null
        /**
         * Incremented once per newPage. After run it holds the total page count.
         */
        private var pageNo = 0
        private var y = 0f

        fun run(): Int {
            newPage()
            // The counting pass has no canvas, so it adds the form header's fixed height of 76 pt
            // directly. It must match drawFormHeader's return value or the page breaks will differ
            // between passes.
            y = canvas?.run { drawFormHeader(report, y) } ?: (y + 76f)
            // Board squads are numbered from 1. Replaced squads get a null number, which shows "–"
            // in the block and "· ersetzt" in their heading.
            report.boardSquads.forEachIndexed { i, b -> squad(i + 1, b) }
            report.replacedSquads.forEach { squad(null, it) }
            notesAndReference()
            signature()
            // Ereignisprotokoll auf eigener Seite
            newPage()
            section("Ereignisprotokoll")
            if (report.events.isEmpty()) {
                para("Keine Einträge (das Protokoll wird nach 30 Tagen bereinigt).", font(9f, color = MUTED))
            } else {
                eventTable()
            }
            finishPage()
            // In the counting pass this return value becomes total for the drawing pass.
            return pageNo
        }

        /**
         * The previous page must be finished before another is started, because PdfDocument allows
         * only one open page at a time.
         */
        private fun newPage() {
            finishPage()
            pageNo++
            if (doc != null) {
                // Page numbers passed to PageInfo are 1-based, since pageNo is incremented first.
                page = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNo).create())
                canvas = page!!.canvas
            }
            y = TOP
        }

        private fun finishPage() {
            // Returns early in the counting pass, because no page is ever started there.
            val p = page ?: return
            p.canvas.footer(report, pageNo, total)
            doc?.finishPage(p)
            page = null
            canvas = null
        }

        /**
         * Only moves to a new page and never splits content. An item taller than BOTTOM − TOP
         * still runs past the footer area.
         */
        private fun ensure(h: Float) {
            if (y + h > BOTTOM) newPage()
        }

        private fun gap(h: Float) { y += h }

        /**
         * Asks for keepWith + 20 pt so the heading bar is never left alone at the page bottom
         * without the content that follows. The bar itself uses 6 pt of gap plus 20 pt.
         */
        private fun section(title: String, keepWith: Float = 24f) {
            ensure(keepWith + 20f)
            gap(6f)
            canvas?.rect(L, y, R, y + 16f, fillColor = GRAY, stroke = null)
            canvas?.text(title, L + 4f, y + 11.5f, font(10f, bold = true), maxW = W - 8f)
            y += 20f
        }

        /**
         * The layout is built and measured in both passes. Wrapped height therefore drives page
         * breaks the same way whether or not anything is drawn.
         */
        private fun para(text: String, p: TextPaint, indent: Float = 0f) {
            val lay = layout(text, p, W - indent)
            ensure(lay.height.toFloat())
            canvas?.let { c -> c.save(); c.translate(L + indent, y); lay.draw(c); c.restore() }
            y += lay.height + 3f
        }

        /**
         * The key sits in a fixed 150 pt column, ellipsized. The value wraps in the remaining 361
         * pt, and its wrapped height decides the row height.
         */
        private fun keyValue(k: String, v: String) {
            val kp = font(9f, bold = true)
            val vp = font(9f)
            val kw = 150f
            val lay = layout(v, vp, W - kw)
            ensure(lay.height + 2f)
            canvas?.let { c ->
                c.text("$k:", L, y + 9f, kp, maxW = kw - 5f)
                c.save(); c.translate(L + kw, y); lay.draw(c); c.restore()
            }
            y += lay.height + 3f
        }

        private fun squad(nr: Int?, b: SquadBlock?) {
            val title = b?.title ?: EinsatzReport.defaultTitle((nr ?: 1) - 1)
            val head = if (nr != null) title else "$title  ·  ersetzt"
            // keepWith of BLOCK_H + 4 keeps the heading and the whole 128 pt measurement block on
            // the same page.
            section(head, keepWith = BLOCK_H + 4f)
            canvas?.drawSquadBlock(nr, b, y)
            y += BLOCK_H + 6f
            // A squad counts as not deployed only when it is unused and both the TF and TM names
            // are blank. An unused squad that has names still prints its details.
            if (b == null || (!b.used && b.tf.isBlank() && b.tm.isBlank())) {
                para("Nicht eingesetzt.", font(8.5f, color = MUTED))
                return
            }
            // Grenzwerte + Bilanz
            if (b.limits.isNotBlank()) keyValue("Grenzwerte", b.limits)
            if (b.summary.isNotBlank()) keyValue("Bilanz", b.summary)
            b.hints.forEach { h -> para("Hinweis: $h", font(9f, bold = true, color = DARK_RED)) }
            gap(2f)
            timeline(b.rows)
            if (b.note.isNotBlank()) keyValue("Bemerkung", b.note)
        }

        /** Verlauf als Tabelle; der Tabellenkopf wird nach jedem Seitenumbruch wiederholt. */
        private fun timeline(rows: List<Row>) {
            // Column edges for Zeitpunkt, Uhrzeit, TF, TM and Bemerkung. Only the note column
            // (282..553) wraps its text.
            val xs = floatArrayOf(L, 122f, 182f, 232f, 282f, R)
            val headers = listOf("Zeitpunkt", "Uhrzeit", "TF bar", "TM bar", "Bemerkung")

            fun header() {
                // Reserves 30 pt so the header is not printed with no room left for at least part
                // of a row.
                ensure(6 + 14f + 10f)
                canvas?.let { c ->
                    for (i in 0 until 5) {
                        c.rect(xs[i], y, xs[i + 1], y + 14f, fillColor = LIGHT)
                        c.text(headers[i], xs[i] + 3f, y + 10f, font(8f, bold = true), maxW = xs[i + 1] - xs[i] - 6f)
                    }
                }
                y += 14f
            }
            header()
            for (row in rows) {
                val lay = layout(row.note, font(8.5f), xs[5] - xs[4] - 6f)
                // Each row is at least 15 pt high, or the wrapped note height plus 5 pt if that is
                // taller. For example, a two-line note 20 pt high gives 25 pt.
                val h = maxOf(15f, lay.height + 5f)
                // This checks directly rather than calling ensure so that the table header can be
                // repeated on the new page.
                if (y + h > BOTTOM) { newPage(); header() }
                // The row colour is chosen by exact label text. Any other label stays white.
                val fillC = when (row.label) {
                    "Am Ziel" -> GREEN
                    "Rückzug" -> YELLOW
                    "Ende" -> RED
                    else -> Color.WHITE
                }
                canvas?.let { c ->
                    c.rect(xs[0], y, xs[1], y + h, fillColor = fillC)
                    for (i in 1 until 5) c.rect(xs[i], y, xs[i + 1], y + h)
                    val ty = y + 10.5f
                    c.text(row.label, xs[0] + 3f, ty, font(8.5f, bold = true), maxW = xs[1] - xs[0] - 6f)
                    // An empty time shows a dash. Empty pressures simply draw nothing.
                    c.text(row.time.ifEmpty { "–" }, xs[1] + 3f, ty, font(8.5f))
                    c.text(row.tf, xs[2] + 3f, ty, font(8.5f, bold = true))
                    c.text(row.tm, xs[3] + 3f, ty, font(8.5f, bold = true))
                    c.save(); c.translate(xs[4] + 3f, y + 2.5f); lay.draw(c); c.restore()
                }
                y += h
            }
            gap(4f)
        }

        private fun notesAndReference() {
            // Bemerkungen-Block: mindestens sechs Zeilen
            val noteLines = maxOf(EinsatzReport.NOTE_LINES, report.notes.size)
            val noteH = noteLines * 16f
            // The section keeps the notes box, the 6 pt gap and the whole reference table
            // together. For eight note lines that is 128 + 84 + 6 = 218 pt.
            val keep = REF.size * REF_ROW + noteH + 6f
            section("Bemerkungen", keepWith = keep)
            canvas?.let { c ->
                c.rect(L, y, R, y + noteH, stroke = thick)
                val lp = font(8.5f)
                for (i in 0 until noteLines) {
                    // The first line is skipped because the box's thick top edge already marks it.
                    if (i > 0) c.drawLine(L, y + i * 16f, R, y + i * 16f, line)
                    // Every note gets a line, since noteLines is never smaller than the number of
                    // notes. Empty slots stay ruled but blank.
                    report.notes.getOrNull(i)?.let { c.text(it, L + 3f, y + i * 16f + 11.5f, lp, maxW = W - 6f) }
                }
            }
            y += noteH + 6f
            canvas?.let { c -> c.drawReferenceTable(y) }
            // Advances past the reference table (84 pt) plus 4 pt in both passes, even though only
            // the drawing pass draws it.
            y += REF.size * REF_ROW + 4f
        }

        private fun eventTable() {
            // Event columns: time from 42, squad 114..214, then wrapped text from 214 to R.
            val xs = floatArrayOf(L, 114f, 214f, R)
            for (ev in report.events) {
                val lay = layout(ev.text, font(8f), xs[3] - xs[2] - 6f)
                // Unlike timeline rows there is no minimum height. The height is the wrapped text
                // plus 4 pt, with the hairline at its bottom.
                val h = lay.height + 4f
                ensure(h)
                canvas?.let { c ->
                    c.drawLine(L, y + h, R, y + h, hairGray)
                    c.text(ev.time, xs[0], y + 9f, font(8f))
                    c.text(ev.squad, xs[1], y + 9f, font(8f, bold = true), maxW = xs[2] - xs[1] - 6f)
                    c.save(); c.translate(xs[2], y + 1.5f); lay.draw(c); c.restore()
                }
                y += h
            }
        }

        private fun signature() {
            // Reserves 88 pt, which is the 52 pt gap plus the 36 pt the block advances, so both
            // signature lines stay on one page.
            ensure(88f)
            gap(52f)
            canvas?.let { c ->
                val w = 235.5f
                c.drawLine(L, y + 20f, L + w, y + 20f, line)
                c.drawLine(R - w, y + 20f, R, y + 20f, line)
                c.text("Überwacher: ${report.header.supervisor}", L, y + 30f, font(8f, color = MUTED), maxW = w)
                c.text("Datum, Unterschrift", R - w, y + 30f, font(8f, color = MUTED))
            }
            y += 36f
        }
    }

    /** Erzeugt das PDF und schreibt es nach [out] (nicht geschlossen). */
    fun render(report: EinsatzReport, out: OutputStream) {
        // Seitenzählung ohne Dokument (Layout identisch zum echten Lauf)
        val total = Flow(report, null).run()
        val doc = PdfDocument()
        try {
            Flow(report, doc, total).run()
            // Writes the finished document to out. Closing out stays with the caller, while doc is
            // closed in finally even if drawing or writing throws.
            doc.writeTo(out)
        } finally {
            doc.close()
        }
    }

    // ---- Konstanten ----------------------------------------------------------------------------

    private const val FOOTER_APP = "EinsatzApp Atemschutz"

    /**
     * Four rows of nine values each. The row index picks the fill in drawReferenceTable, and the
     * nine values match its divisor of 9.
     */
    private val REF = listOf(
        "Ziel erreicht (bar)" to listOf("280", "270", "260", "250", "240", "230", "220", "210", "200"),
        "Rückzug bei (bar)" to listOf("50", "60", "80", "100", "120", "140", "160", "180", "sofort"),
        "Rückzug nach (min)" to listOf("28", "25", "22", "18", "14", "11", "7", "4", "sofort"),
        "Abfrage (minuten)" to listOf("14", "12", "11", "9", "7", "5", "4", "2", "sofort"),
    )

    /**
     * Printed in every footer, ellipsized to the full width W.
     */
    private const val DISCLAIMER =
        "Digitale Unterstützung ersetzt keine Führungspflicht vor Ort. Arbeiten nach FwDV 7 " +
            "und den Dienstvorschriften der Feuerwehr."
}
