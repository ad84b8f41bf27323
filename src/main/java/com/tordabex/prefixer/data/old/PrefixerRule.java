package com.tordabex.prefixer.data.old;

/**
 * A rule of the app's older version, from before the rules were kept in a database.
 */
public class PrefixerRule {

	private String regex;
	private boolean enabled;
	private String prefix;
	private String suffix;
	private String removeChars;

	public PrefixerRule(String regex, boolean enabled, String prefix, String suffix, String removeChars) {
		this.regex = regex;
		this.enabled = enabled;
		this.prefix = prefix;
		this.suffix = suffix;
		this.removeChars = removeChars;
	}

	public String getRegex() {
		return regex;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getRemoveChars() {
		return removeChars;
	}
}
