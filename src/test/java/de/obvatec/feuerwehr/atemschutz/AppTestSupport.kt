package de.obvatec.feuerwehr.atemschutz

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import de.obvatec.feuerwehr.atemschutz.data.local.AtemschutzDatabase
import org.junit.rules.ExternalResource
import java.io.File

/**
 * Robolectric gives every test a new application and data folder, but the app's singletons (the Room database and the
 * DataStore delegates) live in static fields. This rule drops them before each test, so every test starts like a first
 * start of the app.
 */
class FreshAppRule : ExternalResource() {
    override fun before() {
        AtemschutzDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let { field ->
            (field.get(null) as AtemschutzDatabase?)?.close()
            field.set(null, null)
        }
        for (facade in DATASTORE_FILES) {
            for (field in Class.forName(facade).declaredFields.filter { it.name.endsWith("\$delegate") }) {
                field.isAccessible = true
                val delegate = field.get(null) ?: continue
                delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
            }
        }
        // viewModel() builds the AndroidViewModel through a static factory that keeps the FIRST test's Application;
        // without this, every later test's view model (and so its database and DataStores) runs on that old context.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    private companion object {
        val DATASTORE_FILES = listOf(
            "de.obvatec.feuerwehr.atemschutz.data.AtemschutzPreferenceStoreKt",
            "de.obvatec.feuerwehr.atemschutz.data.UiResumeStoreKt",
            "de.obvatec.feuerwehr.atemschutz.alarm.PendingAlertStoreKt",
        )
    }
}

/** Every text that the screen's windows show, in tree order. */
fun ComposeTestRule.screenTexts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
        node.children.forEach(::walk)
    }
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(atLeastOneRootRequired = false).forEach(::walk)
    return out
}

/** Draws every window (activity first, dialogs centred above it) into one PNG. Needs native graphics. */
fun writeScreen(file: File) {
    val global = Class.forName("android.view.WindowManagerGlobal")
    val instance = global.getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST")
    val views = (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>)
        .filter { it.isShown && it.width > 0 && it.height > 0 }
    if (views.isEmpty()) return
    val base = views.first()
    val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    views.forEachIndexed { index, view ->
        canvas.save()
        if (index > 0) {
            canvas.drawColor(Color.argb(120, 0, 0, 0))
            canvas.translate((base.width - view.width) / 2f, (base.height - view.height) / 2f)
        }
        view.draw(canvas)
        canvas.restore()
    }
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
