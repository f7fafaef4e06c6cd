/*
 * Lets the user set up a delayed call task and hands it off over EventBus. initView registers the
 * fragment on the default EventBus and attaches MulCallScheduler. It clears any task left enabled
 * in MulCallSettings, then binds the rows that open the time and style pickers or a
 * CallerInputDialog for the tv_people and tv_number fields. Picker results come back through
 * onActivityResult, which stores each value in a field and mirrors it as text. The start button
 * posts Idle and stores the delay, then postState turns the stored state and the current form
 * values into a Summary or Report event.
 */
package app.main.core.ui.mulcall

import android.content.Intent
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.telderix.mulcall.select.ui.SelectStyleActivity
import com.telderix.mulcall.select.ui.SelectTimeActivity
import com.zz.callshow.fireglare.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.click.ClickBinder
import app.common.util.helper.ImmersiveHelper
import app.common.AppHelpers
import app.ui.base.BaseFragment

class MulCallFragment : BaseFragment() {

    /**
     * Delay shown with an s suffix, starting at 5. It becomes null if a result arrives with no
     * Intent, because getIntExtra is reached through ?.
     */
    private var selectedTime: Int? = 5
    private var selectedStyle: Int? = 1

    override fun getLayoutId(): Int {
        return R.layout.mulcall_main
    }

    override fun initData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both pickers are launched with request code 101, so the result code tells them apart:
        // 102 carries selectTime and 103 carries selectStyle. A missing extra falls back to 0.
        if (requestCode == 101) {
            if (resultCode == 102) {
                selectedTime = data?.getIntExtra("selectTime", 0)
                // Keeps the "<n>s后" form that the time row parses back when it reopens the picker,
                // e.g. 15 gives "15s后".
                requireView().findViewById<TextView>(R.id.tv_time).text = "${selectedTime}s后"
            } else if (resultCode == 103) {
                selectedStyle = data?.getIntExtra("selectStyle", 0)
                requireView().findViewById<TextView>(R.id.tv_style).text = "来电样式$selectedStyle"
            }
        }
    }


    /**
     * Pairs with the register call in initView, so events stop reaching this fragment once its
     * view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * If Refresh is itself a State, the check stops the fragment's own Refresh post from being
     * answered again without end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MulCallEvents.State) {
        // Each State event other than Refresh itself is answered with a Refresh post.
        if (event != MulCallEvents.Refresh) EventBus.getDefault().post(MulCallEvents.Refresh)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {

        ImmersiveHelper.setPadding(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_mulcall_top))

        EventBus.getDefault().register(this)
        MulCallScheduler.attach(requireContext())


        // Runs on every view creation, so a task left enabled earlier is switched off and its time
        // zeroed before a new one is set up.
        if (MulCallSettings.isEnabled()) {
            // 重置之前的任务
            MulCallSettings.setState(MulCallEvents.Idle)
            MulCallSettings.setTime(0)
            MulCallSettings.setEnabled(false)

        }

        // Only triggers the access check. The checked value is read later by postState.
        requireView().findViewById<CheckBox>(R.id.cb_ring).setOnCheckedChangeListener { _, _ ->
            AppHelpers.checkAccess(requireActivity()) {}
        }

        ClickBinder.bind(
            requireView().findViewById<RelativeLayout>(R.id.rl_select_time),
            onClick = {
                AppHelpers.checkAccess(requireActivity()) {
                    startActivityForResult(Intent(requireContext(), SelectTimeActivity::class.java).apply {
                        // Drops the two-character suffix and parses the rest: "5s后" has length 3,
                        // subSequence(0, 1) gives "5", which is sent as 5. Text in any other form
                        // makes toInt throw.
                        putExtra("time", requireView().findViewById<TextView>(R.id.tv_time).text.subSequence(0, requireView().findViewById<TextView>(R.id.tv_time).text.length - 2).toString().toInt())
                    }, 101)
                }
            },
        )

        ClickBinder.bind(
            requireView().findViewById<RelativeLayout>(R.id.rl_select_style),
            onClick = {
                AppHelpers.checkAccess(requireActivity()) {
                    startActivityForResult(Intent(requireContext(), SelectStyleActivity::class.java).apply {
                        // Reads only the last character of the style text: "来电样式3" yields 3, so
                        // the current style reaches the picker as one digit.
                        putExtra("style", requireView().findViewById<TextView>(R.id.tv_style).text.subSequence(requireView().findViewById<TextView>(R.id.tv_style).text.length - 1, requireView().findViewById<TextView>(R.id.tv_style).text.length).toString().toInt())
                    }, 101)
                }
            },
        )

        ClickBinder.bind(
            requireView().findViewById<RelativeLayout>(R.id.rl_select_people),
            onClick = {
                AppHelpers.checkAccess(requireActivity()) {
                    // Mode 0 is used for the tv_people row and mode 1 for tv_number. The listener
                    // writes the dialog's result straight into that row's text, where postState
                    // picks it up.
                    val option = CallerInputDialog(requireActivity(), 0)
                    option.setListener {
                        requireView().findViewById<TextView>(R.id.tv_people).text = it
                    }
                    option.show()
                }

            }
        )

        ClickBinder.bind(
            requireView().findViewById<RelativeLayout>(R.id.rl_select_number),
            onClick = {
                AppHelpers.checkAccess(requireActivity()) {
                    val option = CallerInputDialog(requireActivity(), 1)
                    option.setListener {
                        requireView().findViewById<TextView>(R.id.tv_number).text = it
                    }
                    option.show()
                }

            }
        )

        ClickBinder.bind(
            requireView().findViewById<TextView>(R.id.tv_ml_click),
            onClick = {
                // 执行任务
                AppHelpers.checkAccessThen(requireActivity()) {
                    // Order matters: the Idle post and delay reset go out first, then the chosen
                    // time is stored, and only then is the current state turned into an event.
                    postReset()
                    MulCallSettings.setTime(selectedTime!!)
                    postState()
                }

            }
        )

    }

    private fun postState() {
        // Active yields a Summary with the state's own id. Refresh and Idle yield a Report with
        // the id from MulCallSettings, and Waiting yields a Report with its own id. Any other
        // state posts nothing. Each event carries the people and number text, both check boxes and
        // the chosen style.
        when (val state = MulCallSettings.getState()) {
            is MulCallEvents.Active -> EventBus.getDefault().post(
                MulCallEvents.Summary(
                    state.id,
                    requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                    requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                    requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                    requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                    selectedStyle!!
                )
            )

            is MulCallEvents.Refresh -> EventBus.getDefault().post(
                MulCallEvents.Report(
                    MulCallSettings.getId(),
                    requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                    requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                    requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                    requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                    selectedStyle!!
                )
            )

            is MulCallEvents.Idle -> EventBus.getDefault().post(
                MulCallEvents.Report(
                    MulCallSettings.getId(),
                    requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                    requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                    requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                    requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                    selectedStyle!!
                )
            )

            is MulCallEvents.Waiting -> EventBus.getDefault().post(
                MulCallEvents.Report(
                    state.id,
                    requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                    requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                    requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                    requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                    selectedStyle!!
                )
            )

            else -> {}
        }
    }

    private fun postReset() {
        // Announces Idle to subscribers and then sets the stored delay to 9999. The start button
        // calls this before it stores the new time.
        EventBus.getDefault().post(MulCallEvents.Idle)
        MulCallSettings.setDelay(9999)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MulCallEvents.Active) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MulCallEvents.Idle) {

    }
}
