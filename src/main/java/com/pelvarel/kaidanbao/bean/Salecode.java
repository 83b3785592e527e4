/*
 * Stores one sale code: saleid, salename, an int noused flag and a state string. The constructors
 * fill the id, name and flag, and optionally the state. Equality and hashing use only saleid and
 * salename, so records that differ only in noused or state count as the same in sets and maps.
 */
package com.pelvarel.kaidanbao.bean;

import java.io.Serializable;

public class Salecode implements Serializable{
	
	private static final long serialVersionUID = -7701956652842718297L;
	private String saleid;
	private String salename;
	private int noused;
	private String state;
	
	public Salecode() {
		super();
	}
	public Salecode(String saleid, String salename, int noused) {
		super();
		this.saleid = saleid;
		this.salename = salename;
		this.noused = noused;
	}
	/**
	 * Sets state through setState rather than by direct assignment; the result is the same, since
	 * setState only assigns.
	 */
	public Salecode(String saleid, String salename, int noused, String state) {
		super();
		this.saleid = saleid;
		this.salename = salename;
		this.noused = noused;
		this.setState(state);
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((saleid == null) ? 0 : saleid.hashCode());
		result = prime * result
				+ ((salename == null) ? 0 : salename.hashCode());
		return result;
	}
	/**
	 * A null field matches only null, and the exact class check keeps subclasses unequal. hashCode
	 * combines the same two fields, so equal objects hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Salecode other = (Salecode) obj;
		if (saleid == null) {
			if (other.saleid != null)
				return false;
		} else if (!saleid.equals(other.saleid))
			return false;
		if (salename == null) {
			if (other.salename != null)
				return false;
		} else if (!salename.equals(other.salename))
			return false;
		return true;
	}
	public String getSaleid() {
		return saleid;
	}
	public void setSaleid(String saleid) {
		this.saleid = saleid;
	}
	public String getSalename() {
		return salename;
	}
	public void setSalename(String salename) {
		this.salename = salename;
	}
	public int getNoused() {
		return noused;
	}
	public void setNoused(int noused) {
		this.noused = noused;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
