/*
 * A single activity whose onCreate runs the base setup, then CrashGuard.install, and then hands
 * the whole screen to AtemschutzFeatureRoot inside MaterialTheme.
 */
package de.obvatec.feuerwehr.atemschutz.standalone

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import de.obvatec.feuerwehr.atemschutz.AtemschutzFeatureRoot
import de.obvatec.feuerwehr.atemschutz.alarm.CrashGuard

/** Start der App: Crash-Schutz installieren und die Atemschutzüberwachung zeigen. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent, so it runs before the first composition of the feature root.
        CrashGuard.install(this)
        setContent {
            MaterialTheme {
                AtemschutzFeatureRoot()
            }
        }
    }
}
