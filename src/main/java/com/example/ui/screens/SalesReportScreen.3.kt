package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.tapPosLightGray
import com.example.ui.theme.tapPosMediumGray
import com.example.ui.theme.TapPosTeal
import com.example.ui.theme.TapPosTextDark
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
fun SalesReportScreen(
    viewModel: PrinterViewModel,
    onNavigateBack: () -> Unit
) {
    // Needed to read the stored preferences in the effect below.
    val context = LocalContext.current

    // Null until the stored address is loaded, so code reading it must allow for no printer being
    // known yet.
    var printerAddress by remember { mutableStateOf<String?>(null) }
    // Compared as a string: only the exact value "LEFT" keeps the upright ratio in the preview.
    var orientation by remember { mutableStateOf("LEFT") }
    var size by remember { mutableIntStateOf(14) }
    var mode by remember { mutableStateOf("SIMPLE") }

    // ---- date state ----
    val calendar = remember { Calendar.getInstance() }
    // The default range runs from the 1st of the current month to today. On the 15th, that is day
    // 1 through day 15 of the same month and year.
    var fromYear by remember { mutableIntStateOf(calendar.get(Calendar.YEAR)) }
    // Months are 1-based here (1 = January … 12 = December).
    var fromMonth by remember { mutableIntStateOf(calendar.get(Calendar.MONTH) + 1) }
    // The start day is fixed at 1, not taken from the calendar, so the range always opens on the
    // first of the month.
    var fromDay   by remember { mutableIntStateOf(1) }
    var toYear    by remember { mutableIntStateOf(calendar.get(Calendar.YEAR)) }
    // Calendar.MONTH is zero-based, so 1 is added to keep the 1-based convention used by
    // fromMonth.
    var toMonth   by remember { mutableIntStateOf(calendar.get(Calendar.MONTH) + 1) }
    var toDay     by remember { mutableIntStateOf(calendar.get(Calendar.DAY_OF_MONTH)) }

    // ---- date mode state ----
    var dateMode     by remember { mutableStateOf("ROMANIZED") }
    // The date text fields start empty and are filled only from stored preferences. An empty value
    // therefore means nothing has been saved yet.
    var fromNepaliDate by remember { mutableStateOf("") }
    var toNepaliDate   by remember { mutableStateOf("") }
    var fromEnglishDate       by remember { mutableStateOf("") }
    var toEnglishDate         by remember { mutableStateOf("") }
    var fromRomanizedNepali   by remember { mutableStateOf("") }
    var toRomanizedNepali     by remember { mutableStateOf("") }
    var fromRomanizedEnglish  by remember { mutableStateOf("") }
    var toRomanizedEnglish    by remember { mutableStateOf("") }
    // A counter rather than a flag. Each press yields a new value, so repeated prints are distinct
    // changes and never collapse into one.
    var printTrigger          by remember { mutableStateOf(0) }

    // Exactly one of the two position tabs is highlighted at a time. Both read this single flag,
    // so they can never disagree.
    var isFirstPosition by remember { mutableStateOf(true) }
    // Days relative to today shown in the navigation row
    var dayOffset       by remember { mutableStateOf(0) }
    // Keyed on dayOffset, so the date string is rebuilt only when the offset changes. Each rebuild
    // starts from a fresh Calendar, so "today" means the current moment, not when the screen
    // opened. Calendar.add rolls across month and year edges: on March 1, an offset of -1 gives
    // the last day of February.
    val dateText = remember(dayOffset) {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, dayOffset) }
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.time)
    }

    // Tracks whether the root surface holds focus. It is set on every focus change of that
    // surface.
    var isComplete     by remember { mutableStateOf(false) }

    // Runs once, on first composition, and overwrites every default above with the stored value.
    // Until it finishes, the screen briefly shows the defaults (current month, LEFT, size 14,
    // SIMPLE).
    LaunchedEffect(Unit) {
        printerAddress  = PrefsHelper.getPaperAddress(context)
        orientation     = PrefsHelper.getPaperOrientation(context)
        size            = PrefsHelper.getPaperSize(context)
        mode            = PrefsHelper.getPaperMode(context)
        dateMode        = PrefsHelper.getSalesReportDateMode(context)

        fromYear  = PrefsHelper.getSalesReportFromYear(context)
        fromMonth = PrefsHelper.getSalesReportFromMonth(context)
        fromDay   = PrefsHelper.getSalesReportFromDay(context)
        toYear    = PrefsHelper.getSalesReportToYear(context)
        toMonth   = PrefsHelper.getSalesReportToMonth(context)
        toDay     = PrefsHelper.getSalesReportToDay(context)

        fromNepaliDate = PrefsHelper.getSalesReportFromNepaliDate(context)
        toNepaliDate   = PrefsHelper.getSalesReportToNepaliDate(context)
        fromEnglishDate = PrefsHelper.getSalesReportFromEnglishDate(context)
        toEnglishDate   = PrefsHelper.getSalesReportToEnglishDate(context)
        fromRomanizedNepali = PrefsHelper.getSalesReportFromRomanizedNepali(context)
        toRomanizedNepali   = PrefsHelper.getSalesReportToRomanizedNepali(context)
        fromRomanizedEnglish = PrefsHelper.getSalesReportFromRomanizedEnglish(context)
        toRomanizedEnglish   = PrefsHelper.getSalesReportToRomanizedEnglish(context)
        printTrigger         = PrefsHelper.getSalesReportPrintTrigger(context)
    }

    // ── SCREEN ROOT LAYOUT ──
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .onFocusChanged { focusState -> isComplete = focusState.isFocused }
            .safeDrawingPadding(),
        color = Color.White
    ) {
        // SpaceBetween pins the header to the top, while the weighted preview below takes the
        // remaining height.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // The header bar: a raised strip holding the position tabs, the action buttons and the
            // date navigation.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shadowElevation = 4.dp,
                color = tapPosLightGray
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // ── MAIN TAP BUTTONS ROW ──
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color(0xFFF1F3F4))
                            .padding(2.dp)
                    ) {
                        // Selecting the first position only sets the flag. Tapping it again while
                        // selected changes nothing.
                        Surface(
                            modifier = Modifier.clickable { 
                                isFirstPosition = true 
                            },
                            shape = RoundedCornerShape(4.dp),
                            color = if (isFirstPosition) TapPosTeal else Color.Transparent
                        ) {
                            Box(modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)) {
                                Text(
                                    "1st Position",
                                    color = if (isFirstPosition) Color.White else TapPosTextDark,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                        // The mirror of the first tab. It clears the flag, which highlights this
                        // tab and dims the other.
                        Surface(
                            modifier = Modifier.clickable { 
                                isFirstPosition = false 
                            },
                            shape = RoundedCornerShape(4.dp),
                            color = if (!isFirstPosition) TapPosTeal else Color.Transparent
                        ) {
                            Box(modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)) {
                                Text(
                                    "2nd Position",
                                    color = if (!isFirstPosition) Color.White else TapPosTextDark,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }

                    // The Today button resets the offset to 0. Through the keyed remember, that
                    // returns the navigation text to the current date.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // TODAY BUTTON
                        IconButton(
                            onClick = { dayOffset = 0 },
                            modifier = Modifier.size(32.dp).background(
                                com.example.ui.theme.TapPosBlue, RoundedCornerShape(6.dp)
                            )
                        ) {
                            Icon(
                                Icons.Default.Today,
                                "Today",
                                tint = Color.White,
                                modifier = Modifier.size(14.dp)
                            )
                        }

                        // 🖨️ MAIN PRINTER BUTTON
                        Button(
                            onClick = { printTrigger++ },
                            modifier = Modifier.height(32.dp),
                            shape = RoundedCornerShape(6.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = com.example.ui.theme.TapPosBlue,
                                contentColor = Color.White
                            ),
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                        ) {
                            Icon(
                                Icons.Default.Print,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp)
                            )
                        }
                    }

                    // ── DATE AND NAVIGATION ROW ──
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Has no lower bound, so the displayed date can move any number of days
                        // into the past.
                        IconButton(
                            onClick = { dayOffset-- },
                            modifier = Modifier.size(30.dp)
                        ) {
                            Icon(
                                Icons.Default.ChevronLeft,
                                contentDescription = null,
                                tint = TapPosTextDark,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                        Text(
                            text = dateText,
                            color = TapPosTextDark,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )

                        // Has no upper bound either, so dates after today can be shown.
                        IconButton(
                            onClick = { dayOffset++ },
                            modifier = Modifier.size(30.dp)
                        ) {
                            Icon(
                                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null,
                                tint = TapPosTextDark,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    }
                }
            }
            // ── CANVAS PAPER PREVIEW ──
            // reading heights directly from the paperThermalSizes settings list
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(tapPosLightGray)
                    .padding(16.dp),
                contentAlignment = Alignment.TopCenter
            ) {
                // 1. Find current paper size dimensions from the size list
                val selectedSize = com.example.ui.theme.paperThermalSizes.find { it.wMm == paperWidthMm }
                    ?: com.example.ui.theme.paperThermalSizes[1]

                // 2. Compute mathematical aspect ratio of receipt (width / height)
                // Any orientation other than LEFT swaps width and height.
                val aspectRatio = if (printerOrientation == "LEFT") {
                    // LEFT keeps the paper upright: a 58 x 100 size gives 58 / 100 = 0.58, a tall,
                    // narrow preview.
                    selectedSize.wMm.toFloat() / selectedSize.hMm.toFloat()
                } else {
                    // Swapped for every other orientation: the same size gives 100 / 58 ≈ 1.72, a
                    // wide preview.
                    selectedSize.hMm.toFloat() / selectedSize.wMm.toFloat()
                }

                // 3. Constraints padding: give max 94% of box width to allow responsive shrinking for narrow papers
                val maxWidthCap = maxWidth * 0.94f

                // 4. Target dimension restriction: pick whichever fits better without enlarging small sizes
                // On narrow containers, maxWidth is the bottleneck. On larger containers, maxHeight is the bottleneck.
                val baseWidth = minOf(maxWidthCap, maxHeight * aspectRatio)

                // 5. Clamp baseWidth so it never exceeds the paper's width in mm, taken as dp.
                val realPaperWidthDp = selectedSize.wMm.dp
                // Worked case: a 400dp box caps at 376dp, and a 600dp height at ratio 0.58 allows
                // 348dp. That gives a base of 348dp, which a 58mm paper then clamps to 58dp. So
                // the preview never grows past the paper's own width.
                val finalWidth = minOf(baseWidth, realPaperWidthDp)

                // Only the width follows the paper ratio. The height always fills the box, and
                // taller content scrolls inside it.
                Surface(
                    modifier = Modifier
                        .width(finalWidth)
                        .fillMaxHeight(1f)
                        .clip(RoundedCornerShape(4.dp))
                        .border(1.dp, tapPosMediumGray, RoundedCornerShape(4.dp)),
                    color = Color.White,
                    shadowElevation = 6.dp
                ) {
                    // Remembered, so the scroll position survives recomposition, for example when
                    // the day changes.
                    val vScroll = rememberScrollState()
                    // Padding is applied inside the scroll, so it scrolls along with the text
                    // rather than staying fixed at the edges.
                    Box(modifier = Modifier.fillMaxSize().verticalScroll(vScroll).padding(12.dp)) {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                                // Monospace keeps receipt columns aligned, as on a thermal
                                // printer. The fixed 13sp size and 16sp line height hold the row
                                // spacing steady, and LineBreak.Simple wraps without rebalancing
                                // lines.
                                Text(
                                    text = paperContent,
                                    color = Color.Black,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace,
                                    fontSize = 13.sp,
                                    lineHeight = 16.sp,
                                    style = MaterialTheme.typography.bodyMedium.copy(lineBreak = LineBreak.Simple)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
