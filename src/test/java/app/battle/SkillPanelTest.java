/*
 * Checks that tapping a help button on the skill panel opens a dialog page whose text comes from
 * whatever GameAssets.internalGuides points at: first a plain folder, then a zipped pack. portPage
 * builds the panel with one focus rectangle, puts it on a stage for one frame, taps the help
 * buttons, reads the latest dialog's text and closes that dialog through hidePage. The test swaps
 * the guide source between the two calls, so each call reads from the source set just before it.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import app.TestSupport;
import app.control.GameAssets;
import app.control.MapView;
import app.ui.widget.HelpButton;
import engine.runtime.core.resource.ResourceSource;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The help buttons' guide pages, opened through the platform from the guides root. */
@RunWith(RobolectricTestRunner.class)
public class SkillPanelTest {
    /**
     * Each test gets a fresh directory, deleted afterwards, to hold the pack file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Taps the port's help button; returns the text of the page it shows, which hidePage closes. */
    private static String portPage() {
        SkillPanel panel = new SkillPanel();
        panel.setAnchor(new MapView());
        panel.updateFocus(new int[][] {{0, 0, 40, 40}}, null);
        b.a.a.q.a.h stage = new b.a.a.q.a.h(new com.badlogic.gdx.utils.n0.b_2(800, 480));
        stage.a(panel);
        // The panel's children are inspected only after one 0.016 s frame has run, so they are
        // checked in the state the stage leaves them in.
        TestSupport.frame(stage, 0.016f);
        // Every child that is a HelpButton and passes U() gets a TestSupport.drag with 0; if
        // several match, the last dialog opened is the one read below.
        for (b.a.a.q.a.b_2 button : panel.childList())
            if (button instanceof HelpButton && button.U())
                TestSupport.drag(stage, button, 0);
        // Pending work runs before the dialog is looked up, so the page is showing when it is
        // fetched.
        TestSupport.idle();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        String text = TestSupport.pageText(page);
        // The page must be closed here so that the next portPage call finds a new dialog rather
        // than this one.
        panel.hidePage();
        TestSupport.idle();
        assertFalse(page.isShowing());
        // Trimming keeps surrounding whitespace in the page text from affecting the comparison.
        return text.trim();
    }

    @Test
    public void aHelpButtonShowsItsPageFromTheGuidesFolderOrAPack() throws Exception {
        TestSupport.loadAssets();
        // The folder source reads the project's own assets, so the expected text matches the port
        // page stored there.
        GameAssets.internalGuides = new ResourceSource(new File("src/main/assets/guides"));
        // The expected text is a heading line, a blank line and the body, as pageText returns them
        // after trimming.
        assertEquals("出入口\n\n地图上的出入口。单位从这里进出战场。", portPage());

        // A pack is read through a jar URL, its path escaped.
        File pack = new File(folder.newFolder("help pages"), "guides.jar");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("port.html"));
            zip.write("<p>packed port</p>".getBytes(StandardCharsets.UTF_8));
        }
        GameAssets.internalGuides = new ResourceSource(pack);
        // The markup is dropped, and the paragraph text is all that remains of the packed page.
        assertEquals("packed port", portPage());
    }
}
