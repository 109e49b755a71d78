/*
 * Spring component that makes this locale module the one Locale uses.
 */
package ua.braretia.klimenko.modules.locale

import org.springframework.stereotype.Component

import ua.braretia.common.module.CommonPlugin
import ua.braretia.common.module.InitBeforeAll
import ua.braretia.common.modules.locale.ModuleCommonLocale

@Component
@InitBeforeAll
class ModuleLocale(
        plugin: CommonPlugin
) : ModuleCommonLocale(plugin) {
    override fun onEnable() {
        // Registers before super.onEnable loads the messages.
        Locale.setModuleLocale(this)
        super.onEnable()
    }
}
