package com.mirinor.android

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class I18nTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun languagesListsShippedFilesInOrderWithTheirNames() {
        assertEquals(listOf("en" to "English", "fr" to "Français"), I18n.languages(context))
    }

    @Test
    fun savedChoiceLoadsItsTable() {
        I18n.saveChoice(context, "fr")
        I18n.init(context)
        assertEquals("fr", I18n.code)
        assertEquals("Exporter", T("Export"))
        assertEquals("Not in the table", T("Not in the table"))
        I18n.saveChoice(context, "auto")
        I18n.init(context)
        assertEquals("Export", T("Export"))
    }

    @Test
    fun systemLanguageMapsDeviceLocalesToShippedCodes() {
        RuntimeEnvironment.setQualifiers("fr-rCA")
        assertEquals("fr", I18n.systemLanguage(context))
        RuntimeEnvironment.setQualifiers("b+zh+Hant")
        assertEquals("en", I18n.systemLanguage(context))
        RuntimeEnvironment.setQualifiers("de-rDE")
        assertEquals("en", I18n.systemLanguage(context))
    }
}
