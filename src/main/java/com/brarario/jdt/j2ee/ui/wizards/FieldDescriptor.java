package com.brarario.jdt.j2ee.ui.wizards;

/**
 * One persistent field of a CMP entity bean: name, Java type, DB column, DB type and key flag.
 */
public class FieldDescriptor {
	private String name;
	private String type;
	private boolean key;
	private String dbColumn;
	private String dbType;

	public FieldDescriptor(String name, String type, boolean key) {
		this.name = name;
		this.type = type;
		this.key = key;
	}

	public String getName() { return name; }
	public String getType() { return type; }
	public boolean isKey() { return key; }
	public void setKey(boolean key) { this.key = key; }
	public String getDbColumn() { return dbColumn; }
	public void setDbColumn(String dbColumn) { this.dbColumn = dbColumn; }
	public String getDbType() { return dbType; }
	public void setDbType(String dbType) { this.dbType = dbType; }

	public String toString() {
		return new StringBuffer(name).append(" : ").append(type).toString();
	}
}
