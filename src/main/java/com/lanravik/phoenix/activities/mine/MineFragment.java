/*
 * Empty fragment that takes all its behaviour from BaseFragment.
 */
package com.lanravik.phoenix.activities.mine;

import com.lanravik.phoenix.activities.base.BaseFragment;

public class MineFragment extends BaseFragment {
}
