/*
 * Checks LouStage.wrap against the metrics of a real monospaced font. It also checks that contains
 * follows what the last paint drew, painting into an offscreen image.
 */
package dev.brivezo.plugin.core.lou;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

class LouStageTest {

    @Test
    void wrapsAtTheWidthAndAnOverlongWordKeepsALineOfItsOwn() {
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
                .getFontMetrics(new Font(Font.MONOSPACED, Font.BOLD, 12));
        // The width is exactly that of "AB CD", so two words fit on a line and a third does not.
        int width = fm.stringWidth("AB CD");

        assertEquals(List.of("AB CD", "EF"), LouStage.wrap("AB CD EF", fm, width));
        // A word wider than the limit is never split: it takes a line of its own, and wrapping
        // goes on after it.
        assertEquals(List.of("OVERLONGWORD", "AB CD"), LouStage.wrap("OVERLONGWORD AB CD", fm, width));
        assertEquals(List.of("AB", "OVERLONGWORD"), LouStage.wrap("AB OVERLONGWORD", fm, width));
    }

    @Test
    void aFramePaintedOffStageLeavesNothingToClick() {
        var show = new LouShow();
        var stage = new LouStage(show);
        // An offscreen image the size of the stage, so painting needs no window.
        var image = new BufferedImage(LouStage.WIDTH, LouStage.HEIGHT, BufferedImage.TYPE_INT_ARGB);
        show.offer(LouCommand.of(Act.WAVE, "Hi"));
        show.tick(0.033, 1000);
        stage.paint(image.createGraphics());
        // After a painted frame with him drawn, the hip point counts as on the stage.
        assertTrue(stage.contains(LouStage.HIP_X, LouStage.HIP_Y));

        show.reset();
        stage.paint(image.createGraphics());
        // After reset, the next paint draws nothing there, and the same point misses.
        assertFalse(stage.contains(LouStage.HIP_X, LouStage.HIP_Y));
    }
}
