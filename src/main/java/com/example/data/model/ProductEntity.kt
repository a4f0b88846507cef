/*
 * Describes one stock item stored in the Room table products, with pricing, tax, stock and
 * batch-expiry fields. Computed properties read the system clock to derive expiry state, and also
 * give low-stock flags, inclusive tax per unit, stock value and margin. The expiry checks build on
 * one another: expiryStatusText combines daysUntilExpiry, isExpired and isExpiringSoon.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The unique barcode index means no two rows may share a barcode, so inserting a duplicate raises
 * a constraint conflict.
 */
@Entity(tableName = "products", indices = [Index(value = ["barcode"], unique = true)])
data class ProductEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val barcode: String,
    val category: String = "Not Classified", // 默认分类
    val price: Double, // 零售售价
    val costPrice: Double = 0.0, // 进货成本价/拿货价
    val sku: String = "", // 商品 SKU 型号参数
    val unit: String = "pcs", // 计量单位 (如：瓶、箱、斤、千克、件等)
    val supplier: String = "", // 供应/拿货商名
    val taxRate: Double = 0.10, // 预设税率(如 0.10 代表 10%)
    val isTaxFree: Boolean = false, // 是否为免税/豁免税项目
    val stock: Int = 0,
    val refillBoundary: Int = 10,
    val memo: String = "", // 扩展内部商品参数备注
    val iconEmoji: String = "📦", // 商品默认图标
    val isActive: Boolean = true, // 商品是否启用

    // 有效期/保质期参数 (Batch/Expiry Dates)
    val manufacturingDate: Long? = null, // 生产/入库日期 (时间戳 MillIS)
    val expiryDate: Long? = null, // 保质期/失效日期 (时间戳 MillIS)
    val batchNumber: String = "", // 批次或生产批号
    val expiryWarningDays: Int = 30, // 预警提前天数 (默认提前30天警告)
    val isFavorite: Boolean = false, // 是否标记为收藏
    val imageUri: String = "" // 商品真实图片 URI
) {
    // 当前是否处在库存下限报警状态
    val isLowStock: Boolean
        get() = stock in 1..refillBoundary

    // 库存是否已经精光
    val isOutOfStock: Boolean
        get() = stock <= 0

    // 距离失效还有多少天 (如果未设置返回null)
    val daysUntilExpiry: Long?
        get() {
            val exp = expiryDate ?: return null
            val diffMs = exp - System.currentTimeMillis()
            // Long division truncates toward zero: 36 hours left yields 1, and 12 hours past
            // expiry yields 0, not -1.
            return diffMs / (24L * 60L * 60L * 1000L)
        }

    // 是否已经彻底失效/过保
    val isExpired: Boolean
        get() {
            val exp = expiryDate ?: return false
            return System.currentTimeMillis() > exp
        }

    // 是否在临期内（未彻底过保，但在临期预警天数之内）
    val isExpiringSoon: Boolean
        get() {
            val diff = daysUntilExpiry ?: return false
            // The boundary is inclusive, so with the default 30 warning days an item exactly 30
            // whole days out counts as expiring soon.
            return !isExpired && diff <= expiryWarningDays
        }

    // 格式化生产日期
    val formattedMfgDate: String
        get() {
            val ts = manufacturingDate ?: return ""
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            return sdf.format(Date(ts))
        }

    // 格式化失效日期
    val formattedExpDate: String
        get() {
            val ts = expiryDate ?: return ""
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            return sdf.format(Date(ts))
        }

    // 获取保质期动态状态文案
    val expiryStatusText: String
        get() {
            if (expiryDate == null) return "No Expiry"
            val days = daysUntilExpiry ?: 0L
            return if (isExpired) {
                // Truncation gives 0 for anything less than a full day past expiry, so such items
                // read Expired today rather than a negative count.
                if (days < 0) "Expired ${Math.abs(days)}d ago" else "Expired today"
            } else if (isExpiringSoon) {
                "Expires in ${days}d"
            } else {
                "Valid (${days}d left)"
            }
        }

    // 计算该商品一件售价中所含的税费 (含税模式：总价 = 定价；税额 = 定价 * (税率 / (1 + 税率)))
    val taxAmountPerUnit: Double
        get() {
            if (isTaxFree) return 0.0
            // 定价视为含税报价，税额含在定价中。计算其中隐含税费如下：
            // Tax = Price * (taxRate / (1 + taxRate))
            return price * (taxRate / (1.0 + taxRate))
        }

    // 库存零售总值 (售价 * 库存数量)
    val totalValue: Double
        get() = price * stock

    // 库存进货成本资金
    val totalCostValue: Double
        get() = costPrice * stock

    // 1: 单件毛利 = 零售售价 - 进货成本价
    val grossProfitPerUnit: Double
        get() = (price - costPrice).coerceAtLeast(0.0)

    // 2: 毛利占比/利润率百分比 (%)
    val marginPercent: Double
        get() {
            // The negated comparison makes zero, negative and NaN prices all return 0 instead of
            // being divided by.
            if (!(price > 0.0)) return 0.0
            val margin = ((price - costPrice) / price) * 100.0
            // Selling below cost, e.g. price 100 and cost 120, computes -20, which is clamped to
            // 0.
            return margin.coerceIn(0.0, 100.0)
        }
}
