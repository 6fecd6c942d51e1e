/*
 * Mutable holder pairing whether a condition was met with an int time; a new instance holds false
 * and 0.
 */
package net.belsavia.ehelpdesk.service.sla;

class SLAMeetsCondition {

	private boolean conditionMet;
	private int time;

	public SLAMeetsCondition() {
	}

	public boolean isConditionMet() {
		return conditionMet;
	}

	public int getTime() {
		return time;
	}

	public void setConditionMet(boolean conditionMet) {
		this.conditionMet = conditionMet;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
