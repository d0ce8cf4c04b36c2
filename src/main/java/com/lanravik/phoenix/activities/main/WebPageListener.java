/*
 * Callbacks for leaving reading mode and for reporting that a web content fragment has resumed.
 */
package com.lanravik.phoenix.activities.main;

import com.lanravik.phoenix.activities.base.BaseWebContentFragment;

public interface WebPageListener {
    void exitReading();
    void onFragmentResume(BaseWebContentFragment fragment);
}
