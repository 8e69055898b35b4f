/*
 * Handles a click on the sticky timer header by first logging a click record built from the stored
 * values and then dispatching the stored URL.
 */
package com.melmetro.app.store;

import android.view.View;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.url.URLDispatcher;

import java.util.HashMap;

public class StickyTimerHeaderClick implements View.OnClickListener {

	private UserEventLogger eventLogger;
	/**
	 * element and verticalListDataPos may be null; both are copied into the log record as given.
	 */
	private Integer element;
	private Integer verticalListDataPos;
	private URLDispatcher urlDispatcher;
	private String url;
	private Integer layoutVersion;

	public StickyTimerHeaderClick(UserEventLogger eventLogger, Integer element, Integer verticalListDataPos, URLDispatcher urlDispatcher, String url, Integer layoutVersion) {
		this.eventLogger = eventLogger;
		this.element = element;
		this.verticalListDataPos = verticalListDataPos;
		this.urlDispatcher = urlDispatcher;
		this.url = url;
		this.layoutVersion = layoutVersion;
	}

	@Override
	public void onClick(View v) {

			SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
			clickRecord.element = element;
			clickRecord.nusbLayoutVersion = layoutVersion;
			clickRecord.verticalListDataPos = verticalListDataPos;
			clickRecord.action = 4;
			eventLogger.detectedEvent(clickRecord);

			// The map stays empty when layoutVersion is null; otherwise it carries layout_version
			// as a decimal string, so 3 becomes "3".
			HashMap<String, String> params = new HashMap<String, String>();
			if (layoutVersion != null) {
				params.put("layout_version", String.valueOf(layoutVersion));
			}
			urlDispatcher.dispatchURL(url, params);
	}

}
