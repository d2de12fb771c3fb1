/*
 * Test entity whose fields exercise the mapping rules the generator test checks. Fields are
 * declared out of index order. Name is unique and not null, email is indexed with its own column
 * name, note is text-sized and score is a primitive int.
 */
package idv.dioxin.gemini.support.tools.entity;

import idv.dioxin.gemini.support.tools.annotation.Column;
import idv.dioxin.gemini.support.tools.annotation.Id;
import idv.dioxin.gemini.support.tools.annotation.Index;
import idv.dioxin.gemini.support.tools.annotation.NotNull;
import idv.dioxin.gemini.support.tools.annotation.Table;
import idv.dioxin.gemini.support.tools.annotation.Unique;

/**
 * Test entity: fields declared out of Column index order.
 */
@Table
public class User {
	@Column(index = 3)
	private Integer age;
	@Id
	@Column(index = 1)
	private Long id;
	@Unique
	@NotNull
	@Column(index = 2, length = 64)
	private String name;
	@Index
	@Column(index = 4, name = "mail")
	private String email;
	@Column(index = 5, length = 16777215)
	private String note;
	/**
	 * Being a primitive, score gets no type attribute in the expected mapping and reads 0 when
	 * unset.
	 */
	@Column(index = 6)
	private int score;

	/**
	 * Hibernate needs this no-argument constructor to build loaded rows.
	 */
	public User() {
	}

	/**
	 * The id stays null so that insert can assign it.
	 */
	public User(String name, Integer age) {
		this.name = name;
		this.age = age;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
