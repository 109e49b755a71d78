package ua.braretia.klimenko.utils;

import java.io.File;

/**
 * Конфиг модуля плагина.
 */
public class Config extends ua.braretia.common.utils.Config {

	public Config(File file) {
		super(file);
	}
}
