/*
 * Event carrying a RedEnvelopeEntity. The reference is stored as passed and returned unchanged by
 * getEnvelope.
 */
package cn.welsadex.course.control.events;

import cn.welsadex.course.domain.entity.RedEnvelopeEntity;

public class RedEnvelopeEvent {
	private RedEnvelopeEntity envelope;

	public RedEnvelopeEvent(RedEnvelopeEntity envelope) {
		this.envelope = envelope;
	}

	public RedEnvelopeEntity getEnvelope() {
		return envelope;
	}

}
