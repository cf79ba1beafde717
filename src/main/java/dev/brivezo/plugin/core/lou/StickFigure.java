/*
 * Turns a Pose's angles into joint positions and paints a stick figure with Java2D, in local
 * coordinates with the hip at the origin and y growing downward. paint builds one path from four
 * two-bone limbs (via limb) plus the spine, strokes it twice so a wide halo outlines the narrower
 * ink, then adds shoes, head, face and an optional cup, and returns the head centre. paintProp
 * takes that head centre and a time value t to draw animated props, restoring the caller's
 * transform afterwards. Colour, stroke, font and rendering hints set here stay on the Graphics2D
 * after each call.
 */
package dev.brivezo.plugin.core.lou;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Paints Lou. Every limb is two angles; the renderer turns those into joint
 * positions, so this class is pure geometry and has no opinion about what
 * the figure is doing.
 */
final class StickFigure {

    static final Color INK = new Color(0x0B0D12);
    static final Color HALO = new Color(0xDFE9FF);
    static final Color YELLOW = new Color(0xFFD009);

    /**
     * Segment lengths and stroke width in the Graphics2D user space that the caller sets up.
     */
    static final double BODY = 70;
    static final double HEAD = 24;
    static final double THIGH = 42, SHIN = 42;
    static final double UPPER = 34, FORE = 32;
    static final double LINE = 7;

    /** How far the figure reaches above the hip. */
    static final double ABOVE_HIP = 124;
    /** How far the figure reaches below the hip. */
    static final double BELOW_HIP = 90;

    private StickFigure() {}

    /**
     * @param face +1 faces right. Returns the head centre so props can attach.
     */
    static Point2D.Double paint(Graphics2D g, Pose p, int face, boolean dark) {
        // These hints are set on the caller's Graphics2D and remain in effect after paint returns.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        double tilt = Math.toRadians(p.tilt());
        double[] hip = {0, 0};
        // Tilt rotates the spine about the hip and face mirrors x; tilt 0 gives neck (0, -70),
        // tilt 90 with face +1 gives roughly (70, 0), since up is negative y.
        double[] neck = {Math.sin(tilt) * face * BODY, -Math.cos(tilt) * BODY};
        // The head centre sits a little further out than its radius, leaving a gap above the neck.
        double[] head = {neck[0] + Math.sin(tilt) * face * 27 + p.headF() * face, neck[1] - Math.cos(tilt) * 27 + p.headD()};

        // The shoulder sits 6 units back down the spine from the neck, so both arms hang from just
        // below the neck point.
        double[] shoulder = {neck[0] - Math.sin(tilt) * face * 6, neck[1] + Math.cos(tilt) * 6};
        // Both legs start at the hip, and both arms start at the shoulder; only the angles from
        // the Pose differ.
        double[][] legL = limb(hip, p.lt(), THIGH, p.ls(), SHIN, face);
        double[][] legR = limb(hip, p.rt(), THIGH, p.rs(), SHIN, face);
        double[][] armL = limb(shoulder, p.lu(), UPPER, p.lf(), FORE, face);
        double[][] armR = limb(shoulder, p.ru(), UPPER, p.rf(), FORE, face);

        Path2D.Double body = new Path2D.Double();
        // Each limb contributes anchor, joint and end as a separate subpath, so a single draw call
        // covers all four limbs; the spine is appended after the loop.
        for (double[][] l : new double[][][]{legL, legR, armL, armR}) {
            body.moveTo(l[0][0], l[0][1]);
            body.lineTo(l[1][0], l[1][1]);
            body.lineTo(l[2][0], l[2][1]);
        }
        body.moveTo(0, 0);
        body.lineTo(neck[0], neck[1]);

        g.setColor(HALO);
        // The halo is 12 wide under a 7-wide ink stroke, leaving a 2.5 border on each side, which
        // matches the head halo radius of HEAD + 2.5.
        g.setStroke(new BasicStroke((float) (LINE + 5), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(body);
        g.fill(circle(head[0], head[1], HEAD + 2.5));

        g.setColor(INK);
        g.setStroke(new BasicStroke((float) LINE, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(body);

        g.setStroke(new BasicStroke(1.5f));
        for (double[] foot : new double[][]{legL[2], legR[2]}) {
            // A 20 by 11 shoe is centred 5 units ahead of the foot in the facing direction: the
            // left edge is foot x + face*5 - 10.
            Ellipse2D shoe = new Ellipse2D.Double(foot[0] + face * 5 - 10, foot[1] - 5.5, 20, 11);
            g.setColor(YELLOW);
            g.fill(shoe);
            g.setColor(INK);
            g.draw(shoe);
        }

        g.setColor(INK);
        // The head is filled after the body so it covers the spine's end and the inner edge of its
        // halo.
        g.fill(circle(head[0], head[1], HEAD));
        paintFace(g, p, face, head, dark);

        if (p.cup() > 0.5) {
            // The cup sits on the end point of the right arm.
            paintCup(g, armR[2]);
        }
        return new Point2D.Double(head[0], head[1]);
    }

    /**
     * Eyes take one of three forms: a sunglasses lens when dark, short lines when eyes is below
     * 0.15, otherwise dots scaled by eyes; a mouth is then drawn in every case.
     */
    private static void paintFace(Graphics2D g, Pose p, int face, double[] head, boolean dark) {
        double r = HEAD;
        if (dark) {
            // The lens is 0.85r wide and spans 0.02r to 0.87r from the head centre toward the
            // facing side; facing left, it starts at -0.87r so it ends at -0.02r.
            double x = head[0] + (face > 0 ? r * 0.02 : -r * 0.87);
            RoundRectangle2D.Double lens = new RoundRectangle2D.Double(x, head[1] - r * 0.32, r * 0.85, r * 0.32, 8, 8);
            g.setColor(new Color(0x1B2A4A));
            g.fill(lens);
            g.setColor(YELLOW);
            g.setStroke(new BasicStroke(2f));
            g.draw(lens);
        } else if (p.eyes() < 0.15) {
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            for (double k : new double[]{0.18, 0.60}) {
                double cx = head[0] + face * r * k;
                g.draw(new Line2D.Double(cx - 3, head[1] - r * 0.10, cx + 3, head[1] - r * 0.10));
            }
        } else {
            // The eye radius scales linearly: eyes = 1 gives 1 * 24 * 0.14 = 3.36.
            double e = p.eyes() * r * 0.14;
            g.setColor(Color.WHITE);
            g.fill(circle(head[0] + face * r * 0.18, head[1] - r * 0.12, e));
            g.fill(circle(head[0] + face * r * 0.60, head[1] - r * 0.12, e));
        }

        // The mouth centre is 0.42r forward and 0.42r below the head centre.
        double mx = head[0] + face * r * 0.42, my = head[1] + r * 0.42;
        g.setColor(Color.WHITE);
        if (p.open() > 0.5) {
            // A 10 by 14 ellipse centred at (mx, my + 1).
            g.fill(new Ellipse2D.Double(mx - 5, my + 1 - 7, 10, 14));
        } else {
            g.setStroke(new BasicStroke(2.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // The control point drops by mood * 0.22r; with y pointing down, a positive mood bends
            // the line downward into a smile, and mood 1 gives a 5.28 offset.
            g.draw(new QuadCurve2D.Double(mx - r * 0.2, my, mx, my + p.mood() * r * 0.22, mx + r * 0.2, my));
        }
    }

    /**
     * Draws a trapezoid cup 14 wide at the top and 10 at the bottom, reaching 14 above the hand,
     * with a half-transparent steam curve above it.
     */
    private static void paintCup(Graphics2D g, double[] hand) {
        GeneralPath cup = new GeneralPath();
        cup.moveTo(hand[0] - 7, hand[1] - 14);
        cup.lineTo(hand[0] + 7, hand[1] - 14);
        cup.lineTo(hand[0] + 5, hand[1] + 2);
        cup.lineTo(hand[0] - 5, hand[1] + 2);
        cup.closePath();
        g.setColor(Color.WHITE);
        g.fill(cup);
        g.setColor(INK);
        g.setStroke(new BasicStroke(2f));
        g.draw(cup);
        g.setColor(new Color(HALO.getRed(), HALO.getGreen(), HALO.getBlue(), 180));
        g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(new QuadCurve2D.Double(hand[0] - 2, hand[1] - 18, hand[0] + 1, hand[1] - 23, hand[0] - 2, hand[1] - 28));
    }

    /** Props are drawn relative to the head centre. */
    static void paintProp(Graphics2D g, Act.Prop prop, Point2D.Double head, double t) {
        // The transform is saved and restored in finally, so it comes back even if a prop throws.
        AffineTransform at = g.getTransform();
        try {
            switch (prop) {
                case CLOUD -> paintCloud(g, head, t);
                case STARS -> paintStars(g, head, t);
                case ZZZ -> paintZzz(g, head, t);
                case THOUGHT -> paintThought(g, head, t);
                // Other Prop values draw nothing.
                default -> {
                }
            }
        } finally {
            g.setTransform(at);
        }
    }

    private static void paintCloud(Graphics2D g, Point2D.Double head, double t) {
        // The cloud is centred 52 units above the top of the head.
        double cx = head.x, cy = head.y - HEAD - 52;
        g.setStroke(new BasicStroke(1.5f));
        g.setColor(new Color(0x5A6272));
        for (double[] puff : new double[][]{{-22, 4, 18}, {0, -6, 24}, {22, 4, 18}, {8, 8, 16}, {-10, 8, 16}}) {
            g.fill(circle(cx + puff[0], cy + puff[1], puff[2]));
        }
        g.setColor(new Color(0x8FB8FF));
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < 4; i++) {
            // Each of the four drops is offset by 0.27 of a cycle, falls 40 units and wraps; at t
            // * 1.8 one cycle lasts 1/1.8 time units.
            double phase = (t * 1.8 + i * 0.27) % 1.0;
            double rx = cx - 24 + i * 16, ry = cy + 20 + phase * 40;
            g.draw(new Line2D.Double(rx, ry, rx - 2, ry + 8));
        }
    }

    private static void paintStars(Graphics2D g, Point2D.Double head, double t) {
        for (int i = 0; i < 3; i++) {
            // Three stars are spaced 120 degrees apart and orbit on an ellipse 34 wide by 9 tall
            // just above the head, at 3.2 radians per time unit.
            double a = t * 3.2 + i * Math.PI * 2 / 3;
            double sx = head.x + Math.cos(a) * 34, sy = head.y - HEAD - 6 + Math.sin(a) * 9;
            g.setColor(YELLOW);
            g.fill(star(sx, sy, 8, 3.5));
            g.setColor(INK);
            g.setStroke(new BasicStroke(1.2f));
            g.draw(star(sx, sy, 8, 3.5));
        }
    }

    private static void paintZzz(Graphics2D g, Point2D.Double head, double t) {
        g.setFont(g.getFont().deriveFont(Font.BOLD, 20f));
        for (int i = 0; i < 3; i++) {
            // Each z is offset by a third of a cycle; as phase goes from 0 to 1 it grows from 14
            // to 26 points, rises 50, drifts 30 right and fades in then out.
            double phase = (t * 0.6 + i / 3.0) % 1.0;
            float size = (float) (14 + phase * 12);
            g.setFont(g.getFont().deriveFont(Font.BOLD, size));
            int alpha = (int) (255 * Math.sin(phase * Math.PI));
            // Java's % keeps the sign of the dividend, so a negative t yields a negative phase and
            // sine, and this clamp stops the alpha from going below zero.
            g.setColor(new Color(HALO.getRed(), HALO.getGreen(), HALO.getBlue(), Math.max(0, alpha)));
            g.drawString("z", (float) (head.x + 18 + phase * 30), (float) (head.y - HEAD - phase * 50));
        }
    }

    private static void paintThought(Graphics2D g, Point2D.Double head, double t) {
        g.setStroke(new BasicStroke(2f));
        double[][] dots = {{16, -30, 4}, {26, -42, 6}, {40, -60, 13}};
        // The cast binds before %, so the dot count cycles 1, 2, 3; t = 1 gives (int) 2.5 = 2, 2 %
        // 3 = 2, shown = 3.
        int shown = 1 + (int) (t * 2.5) % 3;
        for (int i = 0; i < shown; i++) {
            Ellipse2D dot = circle(head.x + dots[i][0], head.y + dots[i][1], dots[i][2]);
            g.setColor(Color.WHITE);
            g.fill(dot);
            g.setColor(INK);
            g.draw(dot);
        }
        // The question mark appears only on the step where all three dots show.
        if (shown == 3) {
            g.setFont(g.getFont().deriveFont(Font.BOLD, 16f));
            g.drawString("?", (float) (head.x + 36), (float) (head.y - HEAD - 30));
        }
    }

    /** Returns {anchor, joint, end} for a two-bone limb in local space. */
    private static double[][] limb(double[] from, double a0, double la, double b0, double lb, int face) {
        // Angles are in degrees, measured from straight down and absolute rather than relative to
        // the first bone; sin supplies x mirrored by face, so a0 = 90 with face +1 and la = 42
        // puts mid at from + (42, 0).
        double a = Math.toRadians(a0), b = Math.toRadians(b0);
        double[] mid = {from[0] + Math.sin(a) * face * la, from[1] + Math.cos(a) * la};
        double[] end = {mid[0] + Math.sin(b) * face * lb, mid[1] + Math.cos(b) * lb};
        return new double[][]{from, mid, end};
    }

    private static Ellipse2D circle(double cx, double cy, double r) {
        return new Ellipse2D.Double(cx - r, cy - r, r * 2, r * 2);
    }

    private static Path2D star(double cx, double cy, double outer, double inner) {
        Path2D.Double star = new Path2D.Double();
        // Ten vertices alternate between the outer and inner radius every 36 degrees, starting
        // straight up at -π/2.
        for (int i = 0; i < 10; i++) {
            double r = i % 2 == 0 ? outer : inner;
            double a = -Math.PI / 2 + i * Math.PI / 5;
            if (i == 0) {
                star.moveTo(cx + Math.cos(a) * r, cy + Math.sin(a) * r);
            } else {
                star.lineTo(cx + Math.cos(a) * r, cy + Math.sin(a) * r);
            }
        }
        star.closePath();
        return star;
    }
}
