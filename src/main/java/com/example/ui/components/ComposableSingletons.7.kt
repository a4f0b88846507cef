package com.example.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoError
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSuccess
import com.example.ui.theme.BentoSuccessDark
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary

// Shared, non-capturing content slots used by the store settings modal.
object `ComposableSingletons$StoreSettingsModalKt` {
    /**
     * Stateless slots: none of these lambdas reads state or captures a value, so one shared
     * instance per slot serves every recomposition. Anything that needs runtime state must be
     * passed in by the caller instead of being added here.
     */
    internal val `lambda$1281044614`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = BentoTextSecondary,
        )
    }
    /**
     * Empty slot. It fills a parameter that needs composable content while drawing nothing, so the
     * host lays out no visible content in that position.
     */
    internal val `lambda$2056164196`: @Composable () -> Unit = {
    }
    /**
     * Receiver is LazyItemScope, so this only fits an item slot inside a lazy list, not a plain
     * column. Changing the receiver breaks every call site that passes it as list item content.
     */
    internal val `lambda$414082155`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Select Currency & Symbol:",
            color = BentoTextPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
    /**
     * Placeholder text, not a label. The symbols shown are sample inputs for a free-text currency
     * symbol field.
     */
    internal val `lambda$_1744362843`: @Composable () -> Unit = {
        Text(text = "e.g. ৳, ₦, kr, CHF")
    }
    internal val `lambda$_1289775433`: @Composable () -> Unit = {
        Text(text = "Store / Business Name")
    }
    internal val `lambda$_129602066`: @Composable () -> Unit = {
        Text(text = "Store Address")
    }
    internal val `lambda$933382739`: @Composable () -> Unit = {
        Text(text = "Store Phone")
    }
    internal val `lambda$925433418`: @Composable () -> Unit = {
        Text(text = "Tax Rate (%)")
    }
    internal val `lambda$_2131713808`: @Composable () -> Unit = {
        Text(text = "Tax / VAT ID Number")
    }
    internal val `lambda$1162197617`: @Composable () -> Unit = {
        Text(text = "Receipt Footer Message")
    }
    /**
     * RowScope receiver means this fills a button's content row. The 16.dp icon plus 6.dp spacer
     * come before the text, so the text starts 22.dp in.
     */
    internal val `lambda$_2006294987`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Upload,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Replace QR",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Icon tint and text colour both use BentoError, so the destructive action reads differently
     * from the neutral Replace and Choose actions that use default content colours.
     */
    internal val `lambda$2115632567`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = BentoError,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Remove QR",
            color = BentoError,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$_1198585304`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PhotoLibrary,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Choose from Gallery / Files",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Label for the payee ID field; the next slot is its placeholder, giving sample IDs in
     * name@handle form.
     */
    internal val `lambda$344453246`: @Composable () -> Unit = {
        Text(text = "Merchant UPI ID / VPA")
    }
    internal val `lambda$_916354881`: @Composable () -> Unit = {
        Text(text = "e.g. storename@okaxis, merchant@upi")
    }
    internal val `lambda$1643318183`: @Composable () -> Unit = {
        Text(text = "Merchant / Payee Name")
    }
    internal val `lambda$1187485608`: @Composable () -> Unit = {
        Text(text = "e.g. Central Supermarket")
    }
    /**
     * This icon has a content description because it stands alone as an icon button with no text
     * beside it. Icons inside text buttons pass null, so the label is not announced twice.
     */
    internal val `lambda$2047144031`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh",
            tint = BentoPrimaryDark,
        )
    }
    /**
     * Uses a 14.dp icon and a 4.dp gap, smaller than the 16.dp and 6.dp rows above, which suits
     * the denser printer section.
     */
    internal val `lambda$856230278`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Bluetooth,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Grant Bluetooth Permission",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Printer list header actions (Clear, Scan, Pair New) use 10.sp text, the smallest button text
     * in this object. Keep them matching if one is resized.
     */
    internal val `lambda$169765261`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Clear",
            color = BentoError,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Scan reuses the Refresh icon at 12.dp with a 3.dp gap, the same metrics as Pair New below.
     * The two sit as a pair and should stay aligned.
     */
    internal val `lambda$_123899999`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = BentoTextPrimary,
        )
        Spacer(modifier = Modifier.width(3.dp))
        Text(
            text = "Scan",
            color = BentoTextPrimary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$_400205750`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Bluetooth,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = BentoPrimaryDark,
        )
        Spacer(modifier = Modifier.width(3.dp))
        Text(
            text = "Pair New",
            color = BentoPrimaryDark,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$_2104635242`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Bluetooth,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Open Android Bluetooth Settings",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$_371943084`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Enter MAC Manually",
            color = BentoTextPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Badge text at 9.sp with tight padding. The padding gives the text room inside whatever
     * background the caller draws around it.
     */
    internal val `lambda$1318214591`: @Composable () -> Unit = {
        Text(
            text = "Thermal",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
            color = BentoSuccessDark,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * White text assumes the caller draws a dark or coloured badge behind it. On a light surface
     * it would not be readable.
     */
    internal val `lambda$1052499941`: @Composable () -> Unit = {
        Text(
            text = "SELECTED",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Label only. Whatever format rule the example suggests is not enforced here.
     */
    internal val `lambda$_2144052931`: @Composable () -> Unit = {
        Text(text = "Bluetooth MAC (e.g. 00:11:22:33:44:55)")
    }
    internal val `lambda$277038566`: @Composable () -> Unit = {
        Text(text = "Printer Display Name (e.g. Thermal 58mm)")
    }
    internal val `lambda$_2018494937`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Set as Active Printer",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$_1758274741`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Test Bench",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$_1975810648`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Keyboard,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Open Android Keyboard Settings ↗",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$_1957748154`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Load Sample Data",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$1336163271`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Wipe All Data",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$570705801`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Key,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Change PIN",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$1921375198`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Buy License ↗",
            color = BentoTextPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
    internal val `lambda$_175837300`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = BentoError,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Unbind Device",
            color = BentoError,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * The primary save action uses the largest metrics here: an 18.dp icon, an 8.dp gap and 14.sp
     * white text, which assumes a filled button background.
     */
    internal val `lambda$1390541813`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Save,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Apply & Save Settings",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * AutoMirrored ArrowBack flips in right-to-left layouts, so back still points toward the start
     * edge.
     */
    internal val `lambda$851464678`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(22.dp),
            tint = Color.White,
        )
    }
    /**
     * Cancel uses the default content colour while OK below is forced white, which assumes OK sits
     * on a filled button and Cancel on a text button.
     */
    internal val `lambda$_1213889084`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }
    internal val `lambda$74209012`: @Composable RowScope.() -> Unit = {
        Text(
            text = "OK",
            color = Color.White,
        )
    }
    /**
     * Restore success header icon, tinted BentoSuccess at 28.dp. Its content description is null
     * because the title slot next to it carries the message.
     */
    internal val `lambda$280927041`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = BentoSuccess,
        )
    }
    internal val `lambda$_380662432`: @Composable () -> Unit = {
        Text(
            text = "Database Restored Successfully!",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$_816182813`: @Composable () -> Unit = {
        Text(
            text = "Unbind This Device?",
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Confirmation body explaining the effect of unbinding. The confirm slot below repeats the
     * action name so the button matches this text.
     */
    internal val `lambda$_1477772286`: @Composable () -> Unit = {
        Text(text = "Deactivating this device releases your license seat so it can be activated on another terminal. You will return to evaluation mode.")
    }
    /**
     * White bold text, unlike the BentoError outline variant earlier. This one assumes the confirm
     * button has a filled background.
     */
    internal val `lambda$_361311369`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Unbind Device",
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$_362927160`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }
}
