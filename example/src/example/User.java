/*
 * Entity for the example, with properties in Column index order: id, then name, then age. Name is
 * unique, not null and at most 64 long, and age is indexed and stored in column user_age.
 */
package example;

import idv.dioxin.gemini.support.tools.annotation.Column;
import idv.dioxin.gemini.support.tools.annotation.Id;
import idv.dioxin.gemini.support.tools.annotation.Index;
import idv.dioxin.gemini.support.tools.annotation.NotNull;
import idv.dioxin.gemini.support.tools.annotation.Table;
import idv.dioxin.gemini.support.tools.annotation.Unique;

@Table
public class User {
	@Id
	@Column(index = 1)
	private Long id;
	@Unique
	@NotNull
	@Column(index = 2, length = 64)
	private String name;
	@Index
	@Column(index = 3, name = "user_age")
	private Integer age;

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

	@Override
	public String toString() {
		// Main prints users through this, so every list and lookup shows id, name and age.
		return "User[id=" + id + ", name=" + name + ", age=" + age + "]";
	}
}
