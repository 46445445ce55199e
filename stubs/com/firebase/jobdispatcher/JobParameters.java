/* Stand-in for the Firebase job dispatcher's description of a job. */
package com.firebase.jobdispatcher;

/**
 * Declares none of the real interface's methods, such as getTag and getExtras.
 */
public interface JobParameters {
}
