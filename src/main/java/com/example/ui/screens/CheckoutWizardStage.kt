/*
 * Names the three checkout wizard stages, declared customer, billing, invoice.
 */
package com.example.ui.screens

enum class CheckoutWizardStage {
    CUSTOMER, BILLING, INVOICE
}
