/*
 * Plain holder for one listed app: its name, nameZh, icon and link strings, all filled through
 * setters, with name, icon and link read back through getters.
 */
package cn.torvovio.application.clockwallpaper.model;

public class AppInfo
{
	private String name;
	private String nameZh;
	private String icon;
	private String link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameZh(String nameZh) {
		this.nameZh = nameZh;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
