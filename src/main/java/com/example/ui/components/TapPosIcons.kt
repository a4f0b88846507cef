/*
 * Draws a set of flat illustrated icons with Compose Canvas, each a single composable that paints
 * a fixed scene of rects, circles, paths, lines and arcs. Every coordinate and size is a fraction
 * of the canvas width w or height h, so a scene scales with iconSize (80 dp by default). Shapes
 * are painted in call order and later calls cover earlier ones, so the order of draw calls sets
 * the layering. Each icon first paints the same soft radial-gradient shadow oval near the bottom,
 * so every other shape lies on top of it. No state is shared between the icons.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws a card terminal: a dark base with a teal front panel and a round slot, a light trapezoid
 * body above it, a screen on top and a 4 by 3 key grid.
 */
@Composable
fun TapPosCheckoutIcon(
    modifier: Modifier = Modifier,
    iconSize: Dp = 80.dp
) {
    // Taking the caller's modifier first and then applying size(iconSize) makes iconSize the
    // requested size; w and h are scaled separately, so a non-square canvas stretches the scene.
    Canvas(modifier = modifier.size(iconSize)) {
        val w = size.width
        val h = size.height

        // Shadow ellipse under the machine
        drawOval(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x33000000), Color.Transparent),
                center = Offset(w * 0.5f, h * 0.92f),
                radius = w * 0.45f
            ),
            topLeft = Offset(w * 0.08f, h * 0.85f),
            size = Size(w * 0.84f, h * 0.12f)
        )

        // Base box
        val baseHeight = h * 0.25f
        // The base top at 0.62h is also where the trapezoid's bottom corners sit, so the body
        // rests exactly on the base.
        val baseY = h * 0.62f
        drawRoundRect(
            color = Color(0xFF37474F),
            topLeft = Offset(w * 0.15f, baseY),
            size = Size(w * 0.7f, baseHeight),
            cornerRadius = CornerRadius(w * 0.04f)
        )
        // Inset 0.03w and 0.03h inside the dark base, so a dark rim shows around the teal panel.
        drawRoundRect(
            brush = Brush.verticalGradient(listOf(Color(0xFF00A8B5), Color(0xFF00838F))),
            topLeft = Offset(w * 0.18f, h * 0.65f),
            size = Size(w * 0.64f, h * 0.20f),
            cornerRadius = CornerRadius(w * 0.03f)
        )

        // Card slot
        drawCircle(
            color = Color(0xFFECEFF1),
            radius = w * 0.025f,
            center = Offset(w * 0.50f, h * 0.75f)
        )

        // Main trapezoid unit
        val unitPath = Path().apply {
            // The bottom edge runs from 0.22w to 0.78w and the top edge from 0.28w to 0.72w, so
            // the body narrows by 0.06w on each side.
            moveTo(w * 0.22f, h * 0.62f) // bottom-left
            lineTo(w * 0.28f, h * 0.32f) // top-left
            lineTo(w * 0.72f, h * 0.32f) // top-right
            lineTo(w * 0.78f, h * 0.62f) // bottom-right
            close()
        }
        // The gradient fill is drawn first and the outline second, so the 2 dp stroke stays
        // visible on top of the fill.
        drawPath(
            path = unitPath,
            brush = Brush.verticalGradient(listOf(Color(0xFFFFFFFF), Color(0xFFECEFF1)))
        )
        // The stroke width is in dp converted to pixels, so the outline keeps the same thickness
        // on screen at any iconSize, unlike the other sizes, which scale.
        drawPath(path = unitPath, color = Color(0xFFCFD8DC), style = Stroke(width = 2.dp.toPx()))

        // Screen display box above the unit
        drawRoundRect(
            color = Color(0xFF263238),
            topLeft = Offset(w * 0.32f, h * 0.15f),
            size = Size(w * 0.36f, h * 0.17f),
            cornerRadius = CornerRadius(w * 0.02f)
        )
        // Inset 0.03w and 0.03h inside the dark screen box, leaving a dark bezel around the light
        // display.
        drawRoundRect(
            color = Color(0xFF80DEEA),
            topLeft = Offset(w * 0.35f, h * 0.18f),
            size = Size(w * 0.30f, h * 0.11f),
            cornerRadius = CornerRadius(w * 0.01f)
        )

        // Buttons grid inside unit
        val buttonCols = 4
        // With w = h = 100 px, keys are 7.5 by 5 px and each step is 10.5 px across and 7.5 px
        // down.
        val buttonRows = 3
        val buttonW = w * 0.075f
        val buttonH = h * 0.05f
        val spX = w * 0.30f
        val spY = h * 0.37f
        val gapX = w * 0.03f
        val gapY = h * 0.025f

        // Key (r, c) sits at spX + c * (buttonW + gapX), spY + r * (buttonH + gapY); at 100 px the
        // last key spans x 61.5 to 69 and y 52 to 57, inside the body's top edge (28 to 72) and
        // above its bottom at 62.
        for (r in 0 until buttonRows) {
            for (c in 0 until buttonCols) {
                // && binds tighter than ||, so only the rightmost key in the first and third rows
                // is drawn in the accent colour.
                val isHighlighted = r == 0 && c == 3 || r == 2 && c == 3
                drawRoundRect(
                    color = if (isHighlighted) Color(0xFF00BCD4) else Color(0xFF90A4AE),
                    topLeft = Offset(spX + c * (buttonW + gapX), spY + r * (buttonH + gapY)),
                    size = Size(buttonW, buttonH),
                    cornerRadius = CornerRadius(w * 0.01f)
                )
            }
        }
    }
}

/**
 * Draws a stock scene: a cardboard box on the left, a teal register body with a white tray and
 * dark bars overlapping its right side, and an orange tag over both.
 */
@Composable
fun TapPosGoodsStockIcon(
    modifier: Modifier = Modifier,
    iconSize: Dp = 80.dp
) {
    Canvas(modifier = modifier.size(iconSize)) {
        val w = size.width
        val h = size.height

        // Contact shadow
        drawOval(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x33000000), Color.Transparent),
                center = Offset(w * 0.5f, h * 0.92f),
                radius = w * 0.45f
            ),
            topLeft = Offset(w * 0.08f, h * 0.85f),
            size = Size(w * 0.84f, h * 0.12f)
        )

        // Cardboard Box Left
        val cardboardX = w * 0.12f
        // The box spans 0.12w to 0.56w and 0.38h to 0.84h.
        val cardboardY = h * 0.38f
        val cardboardW = w * 0.44f
        val cardboardH = h * 0.46f
        // The darker separator that follows starts at 0.38 of the box width and is 0.24 wide, so
        // it is centred on the box.
        drawRoundRect(
            brush = Brush.verticalGradient(listOf(Color(0xFFD7CCC8), Color(0xFFA1887F))),
            topLeft = Offset(cardboardX, cardboardY),
            size = Size(cardboardW, cardboardH),
            cornerRadius = CornerRadius(w * 0.03f)
        )
        // cardboard center separator
        drawRect(
            color = Color(0xFF8D6E63),
            topLeft = Offset(cardboardX + cardboardW * 0.38f, cardboardY),
            size = Size(cardboardW * 0.24f, cardboardH)
        )
        // Label stripe
        drawRoundRect(
            color = Color(0xFF00BCD4),
            topLeft = Offset(cardboardX + w * 0.05f, cardboardY + h * 0.18f),
            size = Size(w * 0.18f, h * 0.12f),
            cornerRadius = CornerRadius(w * 0.01f)
        )

        // Open Cash Register Drawer Right
        val regX = w * 0.50f
        // The register starts at 0.50w, left of the box's right edge at 0.56w, and is drawn after
        // the box, so it covers that strip.
        val regY = h * 0.34f
        val regW = w * 0.40f
        val regH = h * 0.50f
        // The tray that follows is inset 0.06w from the register's left edge and 0.24h from its
        // top, and is 0.72 of regW wide and 0.16h tall.
        drawRoundRect(
            brush = Brush.verticalGradient(listOf(Color(0xFF80DEEA), Color(0xFF0097A7))),
            topLeft = Offset(regX, regY),
            size = Size(regW, regH),
            cornerRadius = CornerRadius(w * 0.03f)
        )
        // Open white receipt tray
        drawRoundRect(
            color = Color(0xFFFFFFFF),
            topLeft = Offset(regX + w * 0.06f, regY + h * 0.24f),
            size = Size(regW * 0.72f, h * 0.16f),
            cornerRadius = CornerRadius(w * 0.015f)
        )
        // Bars on the tray, at uneven horizontal offsets
        val tickBaseX = regX + w * 0.06f + w * 0.03f
        // Offsets are fractions of w added to tickBaseX (tray left + 0.03w); at w = 100 px with
        // regX = 50, bars start at 59 through 80 px and the last ends at 81.2, inside the tray's
        // right edge at 84.8.
        val tickOffsets = listOf(0f, 0.03f, 0.05f, 0.09f, 0.12f, 0.14f, 0.18f, 0.21f)
        // Each bar is 0.65 of the tray height; at h = 100 px it runs from y 61 to 71.4, inside the
        // tray's 58 to 74.
        for (offset in tickOffsets) {
            // One thin dark rectangle per offset; adding or removing entries changes the bar count
            // without other changes.
            drawRect(
                color = Color(0xFF212121),
                topLeft = Offset(w * offset + tickBaseX, regY + h * 0.27f),
                size = Size(w * 0.012f, h * 0.16f * 0.65f)
            )
        }
        // Orange tag
        drawRoundRect(
            brush = Brush.verticalGradient(listOf(Color(0xFFFFCC80), Color(0xFFFFA726))),
            topLeft = Offset(w * 0.22f, h * 0.16f),
            size = Size(w * 0.32f, h * 0.24f),
            cornerRadius = CornerRadius(w * 0.02f)
        )
    }
}

/**
 * Draws a report sheet holding a small bar chart with grid lines and a baseline, with a magnifying
 * glass over its lower left.
 */
@Composable
fun TapPosStatisticsIcon(
    modifier: Modifier = Modifier,
    iconSize: Dp = 80.dp
) {
    Canvas(modifier = modifier.size(iconSize)) {
        val w = size.width
        val h = size.height

        // Shadow ellipse
        drawOval(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x33000000), Color.Transparent),
                center = Offset(w * 0.5f, h * 0.92f),
                radius = w * 0.45f
            ),
            topLeft = Offset(w * 0.08f, h * 0.85f),
            size = Size(w * 0.84f, h * 0.12f)
        )

        // Document paper
        val docX = w * 0.14f
        // The sheet spans 0.14w to 0.86w and 0.16h to 0.84h.
        val docY = h * 0.16f
        val docW = w * 0.72f
        val docH = h * 0.68f
        drawRoundRect(
            brush = Brush.verticalGradient(listOf(Color(0xFFFFFFFF), Color(0xFFECEFF1))),
            topLeft = Offset(docX, docY),
            size = Size(docW, docH),
            cornerRadius = CornerRadius(w * 0.04f)
        )
        // Same rect as the gradient fill above, stroked afterwards so the border lies over the
        // fill.
        drawRoundRect(
            color = Color(0xFFCFD8DC),
            topLeft = Offset(docX, docY),
            size = Size(docW, docH),
            cornerRadius = CornerRadius(w * 0.04f),
            style = Stroke(2.dp.toPx())
        )

        // Background grid lines
        val gridColor = Color(0xFFB0BEC5)
        val chartStartX = w * 0.22f
        val chartEndX = w * 0.78f
        val chartMaxY = h * 0.70f
        // Two light grid lines at 0.35h and 0.52h sit above the thicker, darker baseline drawn
        // next at chartMaxY.
        drawLine(gridColor, Offset(chartStartX, h * 0.35f), Offset(chartEndX, h * 0.35f), strokeWidth = 1.dp.toPx())
        drawLine(gridColor, Offset(chartStartX, h * 0.52f), Offset(chartEndX, h * 0.52f), strokeWidth = 1.dp.toPx())
        drawLine(Color(0xFF78909C), Offset(chartStartX, chartMaxY), Offset(chartEndX, chartMaxY), strokeWidth = 2.dp.toPx())

        // Bars vertical
        val barW = w * 0.10f
        
        // Each bar's top is its barY and its height is chartMaxY - barY, so every bar ends on the
        // baseline; here 0.48h gives a height of 0.22h.
        val barY1 = h * 0.48f
        drawRoundRect(
            color = Color(0xFF00A8B5),
            topLeft = Offset(w * 0.26f, barY1),
            size = Size(barW, chartMaxY - barY1),
            cornerRadius = CornerRadius(w * 0.015f)
        )

        // A top of 0.32h gives a height of 0.38h.
        val barY2 = h * 0.32f
        drawRoundRect(
            color = Color(0xFF26C6DA),
            topLeft = Offset(w * 0.40f, barY2),
            size = Size(barW, chartMaxY - barY2),
            cornerRadius = CornerRadius(w * 0.015f)
        )

        // A top of 0.42h gives a height of 0.28h.
        val barY3 = h * 0.42f
        drawRoundRect(
            color = Color(0xFF66BB6A),
            topLeft = Offset(w * 0.54f, barY3),
            size = Size(barW, chartMaxY - barY3),
            cornerRadius = CornerRadius(w * 0.015f)
        )

        // A top of 0.25h gives the tallest bar, 0.45h high.
        val barY4 = h * 0.25f
        drawRoundRect(
            color = Color(0xFFFFA726),
            topLeft = Offset(w * 0.68f, barY4),
            size = Size(w * 0.08f, chartMaxY - barY4),
            cornerRadius = CornerRadius(w * 0.015f)
        )

        // Magnifying glass
        val glassCenterX = w * 0.35f
        // The handle is drawn before the ring so the ring covers its inner end; with w = h it runs
        // from (0.23w, 0.77h) down-left to (0.11w, 0.89h).
        val glassCenterY = h * 0.65f
        drawLine(
            color = Color(0xFF212121),
            start = Offset(glassCenterX - w * 0.12f, glassCenterY + h * 0.12f),
            end = Offset(glassCenterX - w * 0.24f, glassCenterY + h * 0.24f),
            strokeWidth = w * 0.06f
        )
        // The ring is a stroke of width 0.045w centred on radius 0.18w, so it extends about
        // 0.0225w to each side of that radius.
        drawCircle(
            color = Color(0xFF263238),
            radius = w * 0.18f,
            center = Offset(glassCenterX, glassCenterY),
            style = Stroke(w * 0.045f)
        )
        // The fill radius is 0.85 of the ring radius, 0.153w, and its colour has low alpha, so the
        // chart bars show through the lens.
        drawCircle(
            color = Color(0x3380DEEA), // Translucent lens fill
            radius = w * 0.18f * 0.85f,
            center = Offset(glassCenterX, glassCenterY)
        )
    }
}

/**
 * Draws a teal ledger with a light header stripe and a 3 by 3 cell grid, beside a round light
 * badge with a clip, an amber stripe and a dark binder ring shape.
 */
@Composable
fun TapPosAccountingIcon(
    modifier: Modifier = Modifier,
    iconSize: Dp = 80.dp
) {
    Canvas(modifier = modifier.size(iconSize)) {
        val w = size.width
        val h = size.height

        // shadow
        drawOval(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x33000000), Color.Transparent),
                center = Offset(w * 0.5f, h * 0.92f),
                radius = w * 0.45f
            ),
            topLeft = Offset(w * 0.08f, h * 0.85f),
            size = Size(w * 0.84f, h * 0.12f)
        )

        // Ledger Book
        val bookX = w * 0.10f
        // The book spans 0.10w to 0.52w and 0.20h to 0.84h.
        val bookY = h * 0.20f
        val bookW = w * 0.42f
        val bookH = h * 0.64f
        drawRoundRect(
            brush = Brush.verticalGradient(listOf(Color(0xFF00A8B5), Color(0xFF00838F))),
            topLeft = Offset(bookX, bookY),
            size = Size(bookW, bookH),
            cornerRadius = CornerRadius(w * 0.035f)
        )
        // book header stripe
        drawRoundRect(
            color = Color(0xFFE0F7FA),
            topLeft = Offset(bookX + w * 0.05f, bookY + h * 0.05f),
            size = Size(bookW - bookX, h * 0.12f),
            cornerRadius = CornerRadius(w * 0.015f)
        )
        // table grid cells
        val cellW = bookW * 0.22f
        // At w = h = 100 px, cellW is 9.24 and the column step is 9.24 + 3.5 = 12.74, so columns
        // start at 15, 27.74 and 40.48 and the last ends at 49.72, inside the book edge at 52.
        val cellH = h * 0.07f
        // Rows start at bookY + 0.22h = 42 with a step of 7 + 4.5 = 11.5, so they start at 42,
        // 53.5 and 65 and the last ends at 72, above the book bottom at 84.
        for (r in 0 until 3) {
            for (c in 0 until 3) {
                // White at 0.85 alpha lets a little of the teal gradient tint the cells.
                drawRoundRect(
                    color = Color.White.copy(alpha = 0.85f),
                    topLeft = Offset(bookX + w * 0.05f + c * (cellW + w * 0.035f), bookY + h * 0.22f + r * (cellH + h * 0.045f)),
                    size = Size(cellW, cellH),
                    cornerRadius = CornerRadius(w * 0.01f)
                )
            }
        }

        // Round badge
        val cCenterX = w * 0.68f
        // The badge spans 0.44w to 0.92w, overlapping the book, which ends at 0.52w; it is drawn
        // later, so it covers that edge.
        val cCenterY = h * 0.62f
        val cRadius = w * 0.24f
        // The gradient's centre and radius match the circle, so it runs from white at the centre
        // to grey at the rim.
        drawCircle(
            brush = Brush.radialGradient(listOf(Color(0xFFFFFFFF), Color(0xFFECEFF1)), center = Offset(cCenterX, cCenterY), radius = cRadius),
            radius = cRadius,
            center = Offset(cCenterX, cCenterY)
        )
        // Clip on top of the badge
        drawRoundRect(
            color = Color(0xFFCFD8DC),
            topLeft = Offset(cCenterX - w * 0.08f, cCenterY - cRadius - h * 0.04f),
            size = Size(w * 0.16f, h * 0.1f),
            cornerRadius = CornerRadius(w * 0.02f)
        )
        // Amber stripe
        drawRect(
            color = Color(0xFFFFB300),
            topLeft = Offset(cCenterX - w * 0.10f, cCenterY - cRadius + h * 0.02f),
            size = Size(w * 0.20f, h * 0.03f)
        )

        // Binders ring lines
        drawLine(
            color = Color(0xFF212121),
            start = Offset(cCenterX, cCenterY - h * 0.12f),
            end = Offset(cCenterX, cCenterY + h * 0.12f),
            strokeWidth = w * 0.045f
        )
        val rPx = w * 0.065f
        // At w = h = 100 px the rings are centred at y 58 and 66 with radius 6.5, so each crosses
        // the vertical bar that runs from y 50 to 74.
        drawCircle(Color(0xFF212121), radius = rPx, center = Offset(cCenterX, cCenterY - h * 0.04f), style = Stroke(w * 0.035f))
        drawCircle(Color(0xFF212121), radius = rPx, center = Offset(cCenterX, cCenterY + h * 0.04f), style = Stroke(w * 0.035f))
    }
}

/**
 * Draws a clipboard: a dark board with a grey clip, a white sheet with five text lines on the
 * left, and four small two-colour pie charts in a 2 by 2 grid on the right.
 */
@Composable
fun TapPosReportIcon(
    modifier: Modifier = Modifier,
    iconSize: Dp = 80.dp
) {
    Canvas(modifier = modifier.size(iconSize)) {
        val w = size.width
        val h = size.height

        // Shadow
        drawOval(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x33000000), Color.Transparent),
                center = Offset(w * 0.5f, h * 0.92f),
                radius = w * 0.45f
            ),
            topLeft = Offset(w * 0.08f, h * 0.85f),
            size = Size(w * 0.84f, h * 0.12f)
        )

        // Clipboard board
        drawRoundRect(
            color = Color(0xFF263238),
            topLeft = Offset(w * 0.12f, h * 0.18f),
            size = Size(w * 0.76f, h * 0.66f),
            cornerRadius = CornerRadius(w * 0.04f)
        )

        // Paper Neck / clip handle
        drawRoundRect(
            color = Color(0xFFB0BEC5),
            topLeft = Offset(w * 0.36f, h * 0.12f),
            size = Size(w * 0.28f, h * 0.12f),
            cornerRadius = CornerRadius(w * 0.02f)
        )
        // Paper panel
        drawRoundRect(
            color = Color(0xFFFFFFFF),
            topLeft = Offset(w * 0.16f, h * 0.22f),
            size = Size(w * 0.68f, h * 0.58f),
            cornerRadius = CornerRadius(w * 0.02f)
        )

        // Lines of table text
        drawLine(Color(0xFF78909C), Offset(w * 0.22f, h * 0.3f), Offset(w * 0.40f, h * 0.3f), strokeWidth = 2.5.dp.toPx())
        // Lines step down by 0.08h from 0.30h; the first is darker and 2.5 dp thick, the rest
        // lighter and 2 dp, with lengths varied to look like text.
        drawLine(Color(0xFFB0BEC5), Offset(w * 0.22f, h * 0.38f), Offset(w * 0.36f, h * 0.38f), strokeWidth = 2.dp.toPx())
        drawLine(Color(0xFFB0BEC5), Offset(w * 0.22f, h * 0.46f), Offset(w * 0.38f, h * 0.46f), strokeWidth = 2.dp.toPx())
        drawLine(Color(0xFFB0BEC5), Offset(w * 0.22f, h * 0.54f), Offset(w * 0.32f, h * 0.54f), strokeWidth = 2.dp.toPx())
        drawLine(Color(0xFFB0BEC5), Offset(w * 0.22f, h * 0.62f), Offset(w * 0.36f, h * 0.62f), strokeWidth = 2.dp.toPx())

        // Right charts
        val rcX = w * 0.54f
        val rcY = h * 0.36f
        // Every pie shares radius dR; its bounding box is the square from centre - dR to centre +
        // dR.
        val dR = w * 0.075f

        // Pie sections simulation
        drawArc(Color(0xFFE91E63), startAngle = 0f, sweepAngle = 220f, useCenter = true, topLeft = Offset(rcX - dR, rcY - dR), size = Size(dR * 2, dR * 2))
        // Arcs in Compose start at the 3 o'clock position and sweep clockwise; 0 to 220 and 220 to
        // 360 together fill the first circle.
        drawArc(Color(0xFF00BCD4), startAngle = 220f, sweepAngle = 140f, useCenter = true, topLeft = Offset(rcX - dR, rcY - dR), size = Size(dR * 2, dR * 2))

        val rcX2 = w * 0.72f
        val rcY2 = h * 0.36f
        // 40 to 220 plus 220 to 400 (that is, 40) covers the full 360 degrees, split into two
        // halves rotated by 40 degrees.
        drawArc(Color(0xFFFFB300), startAngle = 40f, sweepAngle = 180f, useCenter = true, topLeft = Offset(rcX2 - dR, rcY2 - dR), size = Size(dR * 2, dR * 2))
        drawArc(Color(0xFF3F51B5), startAngle = 220f, sweepAngle = 180f, useCenter = true, topLeft = Offset(rcX2 - dR, rcY2 - dR), size = Size(dR * 2, dR * 2))

        // Charts row 2
        val rcY3 = h * 0.56f
        // 90 to 330 plus 330 to 450 (that is, 90) again covers the whole circle, split 240 to 120.
        drawArc(Color(0xFF00BCD4), startAngle = 90f, sweepAngle = 240f, useCenter = true, topLeft = Offset(rcX - dR, rcY3 - dR), size = Size(dR * 2, dR * 2))
        drawArc(Color(0xFFE91E63), startAngle = 330f, sweepAngle = 120f, useCenter = true, topLeft = Offset(rcX - dR, rcY3 - dR), size = Size(dR * 2, dR * 2))

        // 0 to 160 plus 160 to 360 fills the last circle, split 160 to 200.
        drawArc(Color(0xFF4CAF50), startAngle = 0f, sweepAngle = 160f, useCenter = true, topLeft = Offset(rcX2 - dR, rcY3 - dR), size = Size(dR * 2, dR * 2))
        drawArc(Color(0xFF9C27B0), startAngle = 160f, sweepAngle = 200f, useCenter = true, topLeft = Offset(rcX2 - dR, rcY3 - dR), size = Size(dR * 2, dR * 2))
    }
}

/**
 * Draws two gears: a large white one with a teal hub at the lower left and a smaller cyan one with
 * a white hub at the upper right, each built from a ring of tooth circles covered by a body disc.
 */
@Composable
fun TapPosSettingsIcon(
    modifier: Modifier = Modifier,
    iconSize: Dp = 80.dp
) {
    Canvas(modifier = modifier.size(iconSize)) {
        val w = size.width
        val h = size.height

        // Shadow
        drawOval(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x33000000), Color.Transparent),
                center = Offset(w * 0.5f, h * 0.92f),
                radius = w * 0.45f
            ),
            topLeft = Offset(w * 0.08f, h * 0.85f),
            size = Size(w * 0.84f, h * 0.12f)
        )

        // Big Gear
        val gCenterX = w * 0.40f
        val gCenterY = h * 0.55f
        // At w = h = 100 px the gear centre is (40, 55) with radius 28.
        val gRadius = w * 0.28f

        // Eight teeth are placed 45 degrees apart on an orbit of 0.92 * gRadius; with y pointing
        // down, angles grow clockwise on screen, so tooth 1 at 100 px lands near (40 + 18.2, 55 +
        // 18.2).
        for (i in 0 until 8) {
            // Degrees are converted to radians because Math.cos and Math.sin take radians.
            val angle = (i * 360f / 8f) * (Math.PI / 180)
            val orbit = (gRadius * 0.92f).toDouble()
            val pX = gCenterX + (Math.cos(angle) * orbit).toFloat()
            val pY = gCenterY + (orbit * Math.sin(angle)).toFloat()
            drawCircle(
                color = Color(0xFFECEFF1),
                radius = w * 0.065f,
                center = Offset(pX, pY)
            )
        }

        // The body disc, radius 0.85 * gRadius (23.8 px at 100 px), is drawn after the teeth, so
        // only their outer parts show, out to 25.76 + 6.5 = 32.26 px from the centre.
        drawCircle(
            brush = Brush.radialGradient(listOf(Color.White, Color(0xFFECEFF1)), center = Offset(gCenterX, gCenterY), radius = gRadius),
            radius = gRadius * 0.85f,
            center = Offset(gCenterX, gCenterY)
        )
        // The hub is drawn last so it sits on top of the body.
        drawCircle(
            color = Color(0xFF00A8B5),
            radius = gRadius * 0.35f,
            center = Offset(gCenterX, gCenterY)
        )

        // Little gear, upper right
        val gCenterX2 = w * 0.68f
        val gCenterY2 = h * 0.38f
        val gRadius2 = w * 0.20f

        // Six teeth 60 degrees apart with a 30 degree start offset put teeth at 30, 90, 150 and so
        // on, so the first tooth is not at 3 o'clock.
        for (i in 0 until 6) {
            val angle = (i * 360f / 6f + 30f) * (Math.PI / 180)
            val orbit2 = (gRadius2 * 0.92f).toDouble()
            val sX2 = gCenterX2 + (Math.cos(angle) * orbit2).toFloat()
            val sY2 = gCenterY2 + (orbit2 * Math.sin(angle)).toFloat()
            drawCircle(
                color = Color(0xFF26C6DA),
                radius = w * 0.055f,
                center = Offset(sX2, sY2)
            )
        }

        // Drawn after the teeth at 0.85 * gRadius2 (17 px at 100 px, against an orbit of 18.4 px
        // and tooth radius 5.5 px), leaving the outer parts of the teeth visible.
        drawCircle(
            brush = Brush.radialGradient(listOf(Color(0xFF80DEEA), Color(0xFF00ACC1)), center = Offset(gCenterX2, gCenterY2), radius = gRadius2),
            radius = gRadius2 * 0.85f,
            center = Offset(gCenterX2, gCenterY2)
        )
        // The hub radius is 0.35 of gRadius2, 7 px at w = 100 px.
        drawCircle(
            color = Color.White,
            radius = gRadius2 * 0.35f,
            center = Offset(gCenterX2, gCenterY2)
        )
    }
}
