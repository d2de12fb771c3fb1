/*
 * Test entity mapped to table tags, whose String id is set by the caller. The generator test
 * expects an assigned generator and length 32 on it.
 */
package idv.dioxin.gemini.support.tools.entity;

import idv.dioxin.gemini.support.tools.annotation.Column;
import idv.dioxin.gemini.support.tools.annotation.Id;
import idv.dioxin.gemini.support.tools.annotation.Table;

/**
 * Test entity with an assigned String id and its own table name.
 */
@Table("tags")
public class Tag {
	@Id("assigned")
	@Column(index = 1, length = 32)
	private String id;
	@Column(index = 2)
	private String label;

	/**
	 * Hibernate builds loaded rows through this no-argument constructor.
	 */
	public Tag() {
	}

	public Tag(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
