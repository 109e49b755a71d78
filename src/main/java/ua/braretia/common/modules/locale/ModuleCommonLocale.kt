/*
 * Keeps the plugin's messages in two stores: editable texts under the config section "locales",
 * and the code's default text for each key in a serialized map in locale-default.dat. onEnable
 * must run first: it loads the defaults (moving any old "default-locales" section into the file)
 * and then the colored messages into memory. The get operators only read that memory. getOrDef
 * also writes the config, the defaults file and memory whenever the default passed in differs from
 * the recorded one.
 */
package ua.braretia.common.modules.locale

import java.io.File

import org.apache.commons.io.FileUtils
import org.apache.commons.lang3.SerializationUtils

import ua.braretia.common.module.CommonModule
import ua.braretia.common.module.CommonPlugin
import ua.braretia.common.utils.ColorUtils

open class ModuleCommonLocale(
        plugin: CommonPlugin
) : CommonModule(plugin, true) {

    /**
     * Filled by onEnable; saveLocaleDef needs it set, so it fails if called before that.
     */
    private lateinit var fileLocaleDef: File;
    private val locale: HashMap<String, String> = HashMap();
    private lateinit var localeDef: HashMap<String, String>

    override fun onEnable() {
        config.setDescription(
                "стандартные сообщения находятся в locale-default.dat, " +
                        "этот файл к редактированию не предназначен"
        )
        fileLocaleDef = File(plugin.dataFolder, "locale-default.dat")

        // A new file first gets an empty map written, so the read below always has data to
        // deserialize.
        if (!fileLocaleDef.exists()) {
            localeDef = HashMap()
            fileLocaleDef.createNewFile()
            saveLocaleDef()
        }
        //удаление старого формата
        if (config.contains("default-locales")) {
            localeDef = HashMap()
            config.getKeys("default-locales").forEach { key ->
                val value = config.getString("default-locales.$key")
                localeDef[key.fixKeyFromConfig()] = value.fixValueFromConfig()
            }
            // Removing the section means this move runs only once; later starts read the file
            // instead.
            config.setAndSave("default-locales", null)
            saveLocaleDef()
        } else {
            localeDef = HashMap(SerializationUtils.deserialize<Any>(FileUtils.readFileToByteArray(fileLocaleDef)) as HashMap<String, String>)
        }

        /* Загрузка текущей локали */
        locale.clear()
        config.getKeys("locales").forEach { key ->
            try {
                // Keys come back with '☭' turned into '.', and values are colored once here, not
                // on every read.
                locale[key.fixKeyFromConfig()] = ColorUtils.colored(config.getString("locales.$key").fixValueFromConfig())
            }catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    private fun saveLocaleDef() {
        FileUtils.writeByteArrayToFile(fileLocaleDef, SerializationUtils.serialize(localeDef))
    }

    operator fun get(key: String): String {
        // A missing key gives a readable text naming the key instead of null.
        return locale[key] ?: return "Сообщение '$key' не найдено."
    }

    operator fun get(key: String, vararg replaced: String): String {
        return ColorUtils.replaced(locale[key] ?: return "Сообщение '$key' не найдено, переменные: ${replacedToString(replaced)}", *replaced)
    }

    fun getOrDef(key: String, def: String): String {
        val value = locale[key]
        val valueDef = localeDef[key]
        // An edited text is kept only while the code's default still equals the recorded default.
        // A new default overwrites the config entry, so the edit is lost.
        if (value != null && valueDef == def) {
            return value
        }

        if (value != null) {
            logger.info("Сообщение с ключем $key изменило стандартное значение, ставим этому сообщению " +
                    "новое стандартное занение: '$valueDef' -> '$def'")
        }else {
            logger.info("Опа, сохраняем новое сообщение с ключем $key -> '$def' ")
        }

        config.setAndSave("locales.${key.fixKeyToConfig()}", def.fixValueToConfig())
        localeDef.put(key, def)
        saveLocaleDef()
        val newValue = ColorUtils.colored(def)
        locale[key] = newValue
        return newValue
    }

    fun getOrDef(key: String, def: String, vararg replaced: String): String {
        val message = getOrDef(key, def)
        return ColorUtils.replaced(message, *replaced)
    }

    /**
     * Reads the varargs as name/value pairs, so ["a","1","b","2"] gives "a=1, b=2"; an odd last
     * item is skipped.
     */
    private fun replacedToString(replaced: Array<out String>): String {
        return StringBuilder().also { builder ->
            for (i in 1 until replaced.size step 2) {
                if (builder.isNotEmpty()) builder.append(", ")
                builder.append(replaced[i - 1]).append('=').append(replaced[i])
            }
        }.toString()
    }

    /**
     * Matches a newline only when another newline follows it.
     */
    private val regex = "\n(?!(?!\n))".toRegex()

    /**
     * "x\n\ny" becomes "x\n&☭\ny"; fixValueFromConfig removes the marker again.
     */
    private fun String.fixValueToConfig(): String =
            replace(regex, "\n&☭")

    private fun String.fixValueFromConfig(): String =
            replace("\n&☭", "\n")

    /**
     * Dots would split the key into nested paths under "locales.", so they are stored as '☭'.
     */
    private fun String.fixKeyToConfig(): String =
            replace('.', '☭')

    private fun String.fixKeyFromConfig(): String =
            replace('☭', '.')
}
