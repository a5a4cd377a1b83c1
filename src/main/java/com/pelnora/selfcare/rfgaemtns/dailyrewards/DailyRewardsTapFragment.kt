/*
 * Shows a tappable daily-reward teaser. onCreate parses the "reward" argument as JSON, and
 * onViewCreated sets the toolbar and loads that reward's img_close image into the icon. A tap on
 * the root layout opens DailyRewardsFragment with the same arguments bundle.
 */
package com.pelnora.selfcare.rfgaemtns.dailyrewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.utils.ImageLoader
import app.databinding.IconTextBinding2
import org.json.JSONObject
import app.core.AppStringsManager

class DailyRewardsTapFragment : Parent() {

	private lateinit var mBinding: IconTextBinding2

	/**
	 * This is assigned only in onCreate, and only when arguments exist, yet onViewCreated reads
	 * it, so the fragment must be created with a "reward" JSON string.
	 */
	private lateinit var jsonReward: JSONObject

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			jsonReward = JSONObject(it.getString("reward", ""))
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_daily_rewards_tap, container, false)
		return mBinding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		activity.onLocaleChecked(false)
		listener.updateToolbar(R.color.color_reward, true, false,
			AppStringsManager.getInstance().getStringOrResource(activity, "dailyrewards", R.string.diplayMsg),
			R.drawable.ic_reward)

		// The image shown is the reward JSON's img_close field, loaded into iconView.
		ImageLoader.loadImageNoCache(activity, jsonReward.optString("img_close"), mBinding.iconView)

		mBinding.rootLayout.setOnClickListener {
			openRewardsFragment(this)
		}
	}

	companion object {
		/**
		 * Forwards the tap fragment's own arguments bundle unchanged, so DailyRewardsFragment
		 * receives the same reward data. When arguments are null, nothing opens.
		 */
		private fun openRewardsFragment(fragment: DailyRewardsTapFragment) {
			fragment.arguments?.let {
				fragment.activity.openFragment(DailyRewardsFragment.newInstance(it), DailyRewardsFragment::class.java.name)
			}
		}
	}

}
