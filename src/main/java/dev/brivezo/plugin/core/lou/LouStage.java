package dev.brivezo.plugin.core.lou;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * The stage Lou is painted on: the stick figure, its prop and the speech bubble above his head.
 *
 * <p>Only Lou's body and the bubble count as inside the component; the rest is transparent.
 */
final class LouStage extends JComponent {

	private static final long serialVersionUID = 1L;

	/** The figure is painted at this scale. */
	static final double SCALE = 0.48;
	static final int WIDTH = 260;
	static final int HEIGHT = 250;
	/** Where Lou's hips sit within the stage, in unscaled pixels. */
	static final int HIP_X = WIDTH / 2;
	static final int HIP_Y = 173;
	private static final int BUBBLE_MAX = 210;

	private final LouShow show;

	/**
	 * body starts empty and bubble null, so before the first painted frame no point counts as
	 * inside the component.
	 */
	private Rectangle body = new Rectangle();
	private Rectangle bubble;

	LouStage(LouShow show) {
		this.show = show;
		setOpaque(false);
		setSize(new Dimension(WIDTH, HEIGHT));
		setFocusable(false);
	}

	@Override
	public boolean contains(int x, int y) {
		// Points outside Lou and his bubble report false, so Swing's hit testing treats the rest
		// of the stage as not part of this component.
		return body.contains(x, y) || (bubble != null && bubble.contains(x, y));
	}

	boolean onLou(int x, int y) {
		return body.contains(x, y);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		if (!show.onStage()) {
			body = new Rectangle();
			bubble = null;
			return;
		}
		// Works on a copy so the hints, font, colour and stroke set below never leak into the
		// caller's Graphics; the finally disposes it.
		var g = (Graphics2D) graphics.create();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			var pose = show.pose();
			// The pose's lift moves the hips up (or down, when negative) from their resting spot.
			double hipY = HIP_Y - pose.lift() * SCALE;

			// A second copy keeps the translate and scale to the figure; the bubble is then drawn
			// in plain stage pixels.
			var figure = (Graphics2D) g.create();
			Point2D.Double head;
			try {
				figure.translate(HIP_X, hipY);
				figure.scale(SCALE, SCALE);
				head = StickFigure.paint(figure, pose, show.face(), show.prop() == Act.Prop.SHADES);
				StickFigure.paintProp(figure, show.prop(), head, show.actTime());
			} finally {
				figure.dispose();
			}

			// Lou's hit box in stage coordinates, from the top of his head down to his feet.
			int headY = (int) Math.round(hipY + (head.y - StickFigure.HEAD) * SCALE);
			// With lift 0 the heels land at 173 + 90 * 0.48 = 216.2, rounded to 216.
			int heelY = (int) Math.round(hipY + StickFigure.BELOW_HIP * SCALE);
			int halfW = 24;
			int hx = (int) Math.round(HIP_X + head.x * SCALE);
			// Height is at least 10, so the hit box never collapses even if the head sinks below
			// the heels.
			body = new Rectangle(hx - halfW, headY - 4, halfW * 2, Math.max(10, heelY - headY + 8));

			String text = show.bubble();
			// With a prop other than NONE or SHADES, the bubble's tip sits 40 px above the head
			// top instead of 6.
			bubble = text == null ? null : paintBubble(g, text, show.shout(), hx,
					headY - (show.prop() == Act.Prop.NONE || show.prop() == Act.Prop.SHADES ? 6 : 40));
		} finally {
			g.dispose();
		}
	}

	/** Paints the bubble and returns its bounds, shadow and tail included. */
	private Rectangle paintBubble(Graphics2D g, String text, boolean shout, int tipX, int tipY) {
		var font = new Font(Font.MONOSPACED, Font.BOLD, shout ? 14 : 12);
		g.setFont(font);
		var fm = g.getFontMetrics();

		// A 188 px wrap width plus the 22 px padding below gives bubbles up to 210 px wide; a
		// single word wider than 188 still widens it.
		var lines = wrap(text.toUpperCase(Locale.ROOT), fm, 188);
		// Empty or blank text wraps to no lines, giving a 22 x 16 box with no text.
		int textW = lines.stream().mapToInt(fm::stringWidth).max().orElse(0);
		int w = textW + 22;
		int h = lines.size() * fm.getHeight() + 16;
		// Keeps the bubble on the stage, leaving 6 px on the right for the 4 px shadow; e.g. w 210
		// allows x at most 44. If w exceeds 252, the left limit of 2 wins.
		int x = Math.max(2, Math.min(WIDTH - w - 6, tipX - w / 2));
		int y = Math.max(2, tipY - 10 - h);

		var box = new RoundRectangle2D.Double(x, y, w, h, 18, 18);
		g.setColor(new Color(0, 0, 0, 90));
		g.fill(new RoundRectangle2D.Double(x + 4, y + 4, w, h, 18, 18));

		g.setColor(shout ? StickFigure.YELLOW : Color.WHITE);
		g.fill(box);

		// A little tail pointing down at Lou's head.
		var tail = new GeneralPath();
		// The tail stays at least 12 px inside both sides of the box, whatever tipX is.
		int tx = Math.max(x + 12, Math.min(x + w - 12, tipX));
		tail.moveTo(tx - 8, y + h - 1.5);
		tail.lineTo(tx, y + h + 9);
		tail.lineTo(tx + 8, y + h - 1.5);
		g.fill(tail);

		g.setColor(StickFigure.INK);
		g.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.draw(box);
		// The tail shares the bubble's fill, so blank out the outline where the tail joins it.
		g.setColor(shout ? StickFigure.YELLOW : Color.WHITE);
		// Must come after the outline is drawn, since it paints over that outline.
		g.fillRect(tx - 7, y + h - 3, 14, 4);
		g.setColor(StickFigure.INK);
		var tailPath = new GeneralPath();
		tailPath.moveTo(tx - 8, y + h);
		tailPath.lineTo(tx, y + h + 9);
		tailPath.lineTo(tx + 8, y + h);
		g.draw(tailPath);

		int ty = y + 8 + fm.getAscent();
		for (var line : lines) {
			g.drawString(line, x + (w - fm.stringWidth(line)) / 2, ty);
			ty += fm.getHeight();
		}

		// Width adds 4 for the shadow offset; height adds 10 to cover the shadow and the 9 px
		// tail.
		return new Rectangle(x, y, w + 4, h + 10);
	}

	/**
	 * Splits on single spaces only and never breaks inside a word, so an overlong word gets a line
	 * of its own. Text without words yields an empty list.
	 */
	static List<String> wrap(String text, FontMetrics fm, int maxWidth) {
		var lines = new ArrayList<String>();
		var line = new StringBuilder();
		for (var word : text.split(" ")) {
			var candidate = line.isEmpty() ? word : line + " " + word;
			// The width check is skipped for the first word of a line, so every line holds at
			// least one word.
			if (fm.stringWidth(candidate) > maxWidth && !line.isEmpty()) {
				lines.add(line.toString());
				line.setLength(0);
				line.append(word);
			} else {
				line.setLength(0);
				line.append(candidate);
			}
		}
		if (!line.isEmpty()) {
			lines.add(line.toString());
		}
		return lines;
	}
}
