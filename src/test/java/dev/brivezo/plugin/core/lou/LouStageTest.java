package dev.brivezo.plugin.core.lou;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        int width = fm.stringWidth("AB CD");

        assertEquals(List.of("AB CD", "EF"), LouStage.wrap("AB CD EF", fm, width));
        assertEquals(List.of("OVERLONGWORD", "AB CD"), LouStage.wrap("OVERLONGWORD AB CD", fm, width));
        assertEquals(List.of("AB", "OVERLONGWORD"), LouStage.wrap("AB OVERLONGWORD", fm, width));
    }
}
