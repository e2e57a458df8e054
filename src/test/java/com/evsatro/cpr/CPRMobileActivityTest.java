/*
 * Robolectric test of the main menu. It creates the activity, clicks each image button and checks
 * that the next started Intent targets PerformCPRActivity, then TrainingActivity.
 * getNextStartedActivity removes each Intent as it returns it, so the second check sees only the
 * second click.
 */
package com.evsatro.cpr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CPRMobileActivityTest {

	@Test
	public void menuButtonsOpenPerformCprAndGuidelines() {
		CPRMobileActivity activity = Robolectric.setupActivity(CPRMobileActivity.class);

		activity.findViewById(R.id.btnCPRTraining).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PerformCPRActivity.class.getName(), next.getComponent().getClassName());

		activity.findViewById(R.id.btnGuidelines).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrainingActivity.class.getName(), next.getComponent().getClassName());
	}
}
