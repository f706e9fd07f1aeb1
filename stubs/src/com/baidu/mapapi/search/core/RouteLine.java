// Stand-in for the Baidu search SDK's RouteLine: a planned route between two nodes.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.search.route.PlanNode;

public class RouteLine {
	private final PlanNode mStarting;
	private final PlanNode mTerminal;

	protected RouteLine(PlanNode starting, PlanNode terminal) {
		mStarting = starting;
		mTerminal = terminal;
	}

	public PlanNode getStarting() {
		return mStarting;
	}

	public PlanNode getTerminal() {
		return mTerminal;
	}
}
