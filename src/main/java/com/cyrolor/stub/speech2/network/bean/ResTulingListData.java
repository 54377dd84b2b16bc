package com.cyrolor.stub.speech2.network.bean;

/**
 * One item of a chat reply list. Field names are the JSON keys: a train has trainnum, start,
 * terminal and starttime; a recipe has name and info; both have detailurl.
 */
public class ResTulingListData {
	/**
	 * TrainAdapter reads trainnum, start, terminal and starttime for trains, name and info for
	 * recipes.
	 */
	private String trainnum = null;
	private String start = null;
	private String terminal = null;
	private String starttime = null;
	private String name = null;
	private String info = null;
	private String detailurl = null;

	public String getTrainnum() {
		return trainnum;
	}

	public String getStart() {
		return start;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public String getDetailurl() {
		return detailurl;
	}
}
