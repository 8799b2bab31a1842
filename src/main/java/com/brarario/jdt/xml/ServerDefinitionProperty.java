package com.brarario.jdt.xml;

/**
 * One typed, labelled and editable property of a server definition. The type tells how the
 * preference page edits it: 1 a file, 2 a directory, 3 a boolean ("true"/"false"), other values
 * plain text.
 */
public class ServerDefinitionProperty {

	private String id;
	private String label;
	private int type;
	private String defaultValue;

	public ServerDefinitionProperty(String id, String label, int type, String defaultValue) {
		this.id = id;
		this.label = label;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the current value of the property.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * The fragment of the definition file that ConfigBuilder reads back.
	 */
	public String toString() {
		return "\n<property id=\"" + ConfigBuilder.escape(id) + "\" label=\"" + ConfigBuilder.escape(label)
			+ "\" type=\"" + type + "\" value=\"" + ConfigBuilder.escape(defaultValue) + "\"/>";
	}
}
