package com.cyteza.model;

/**
 * A saved car (my_car row). Fields hold, as written by MillageActivity and CarDaoImpl:
 * title brand id, name brand name, level brand logo, type series id, status series name,
 * area car id, price car name, count displacement, date year, url trim, remark mileage,
 * extra car picture, note time saved, source next service mileage.
 */
public class Detail {

	public String id;
	public String title;
	public String name;
	public String level;
	public String type;
	public String status;
	public String area;
	public String price;
	public String count;
	public String date;
	public String url;
	public String remark;
	public String extra;
	public String note;
	private String source;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
