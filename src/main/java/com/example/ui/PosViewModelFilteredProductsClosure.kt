/*
 * Filters products by active state, stock and expiry flags, category and a text search, keeping a
 * product only if it passes every check that applies. The five flags arrive in a Boolean array
 * read by fixed position, so callers must pass at least five entries in this order.
 */
package com.example.ui

import com.example.data.model.ProductEntity

internal class PosViewModelFilteredProductsClosure :
    suspend (List<ProductEntity>, String, String, Array<Boolean>) -> List<ProductEntity> {
    override suspend fun invoke(
        products: List<ProductEntity>,
        query: String,
        category: String,
        filters: Array<Boolean>
    ): List<ProductEntity> {
        // Inactive products are hidden unless index 0 is true, while each of the other flags
        // narrows the list only when set.
        val showInactive = filters[0]
        val lowStockOnly = filters[1]
        val outOfStockOnly = filters[2]
        val expiredOnly = filters[3]
        val expiringSoonOnly = filters[4]

        return products.filter { product ->
            var include = true
            if (!showInactive && !product.isActive) include = false
            if (lowStockOnly && !product.isLowStock) include = false
            if (outOfStockOnly && !product.isOutOfStock) include = false
            if (expiredOnly && !product.isExpired) include = false
            if (expiringSoonOnly && !product.isExpiringSoon) include = false
            // Category "All" turns the category check off, and any other value matches
            // case-insensitively.
            if (category != "All" && !product.category.equals(category, ignoreCase = true)) include = false
            if (query.isNotBlank()) {
                val matchesName = product.name.contains(query, ignoreCase = true)
                val matchesBarcode = product.barcode.contains(query)
                val matchesSku = product.sku.contains(query, ignoreCase = true)
                val matchesSupplier = product.supplier.contains(query, ignoreCase = true)
                val matchesBatch = product.batchNumber.contains(query, ignoreCase = true)

                if (!(matchesName || matchesBarcode || matchesSku || matchesSupplier || matchesBatch)) {
                    include = false
                }
            }
            include
        }
    }
}
