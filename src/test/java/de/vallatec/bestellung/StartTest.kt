/*
 * Launches MainActivity and checks that the article list is the first screen. It then prints every
 * text and field value in the semantics tree and writes a PNG of the window to target/start.png.
 * Native graphics mode lets the canvas draw produce real pixels under Robolectric.
 */
package de.vallatec.bestellung

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 1, and the README's start command: prints what the screen shows and saves target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheArticleList() {
        app.onNodeWithText("Artikel wählen").assertExists()
        app.onNodeWithText(Catalog.articles.first().description).assertExists()

        // The unmerged tree keeps each text on its own node instead of folding children into their
        // parent.
        println(texts(app.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
        val view = app.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, and draw renders the whole window into
        // it.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the test's working directory.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Walks the tree depth-first: a node's editable value comes first, then its text labels, then
     * its children in order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) }.orEmpty() +
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }) +
            node.children.flatMap { texts(it) }
}
