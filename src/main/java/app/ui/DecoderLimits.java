package app.ui;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A null set means nothing is disabled for isDisabled, but describe requires a non-null set.
 */
public class DecoderLimits {
	public HashSet<PlayerType> disabled;

	public DecoderLimits(HashSet<PlayerType> disabled) {
		this.disabled = disabled;
	}

	public boolean isDisabled(PlayerType channel) {
		return disabled != null && disabled.contains(channel);
	}

	public String describe() {
		StringBuilder sb = new StringBuilder();
		for (PlayerType channel : disabled) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(channel.getKey());
		}
		return sb.toString();
	}

	/**
	 * Returns null when the key is missing, the array is empty, no key matches a PlayerType, or
	 * parsing fails. It never returns an empty set.
	 */
	public static DecoderLimits parse(JSONObject obj) {
		try {
			if (obj.has("limit-rule_decoders_disable")) {
				JSONArray arr = obj.getJSONArray("limit-rule_decoders_disable");
				if (arr.length() > 0) {
					HashSet<PlayerType> disabled = new HashSet<>();
					for (int i = 0; i < arr.length(); i++) {
						PlayerType channel = PlayerType.byKey(arr.getString(i), null);
						if (channel != null) disabled.add(channel);
					}
					if (disabled.size() > 0) return new DecoderLimits(disabled);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
