/*
 * Shows a wardrobe screen: a left column of sub-categories for the chosen main category and a
 * right-hand two-column grid of the stored items that match. loadCategories sets selectedType and
 * fills categoryItems, which the left adapter displays. Picking a sub-category sets
 * selectedSubType, and updateWardrobeGroup filters wardrobeItems by both values and hands the
 * result to groupAdapter. wardrobeItems is reloaded from WardrobeStore on every onResume, so items
 * added elsewhere appear when the screen comes back. The add button goes through a
 * storage-permission flow that branches on Android version and on a stored first-ask flag before
 * opening the image picker.
 */
package app.wardrobe.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.widget.common.dialog.PermissionDialog
import app.launch.ActivityLauncher
import com.tbruyelle.rxpermissions2.RxPermissions as PermissionRequester
import app.ui.base.BaseFragment
import app.click.ClickBinder
import app.util.PermissionUtils
import app.util.SpUtils
import app.util.StatusBarUtil
import app.util.ToastUtil
import com.app.main.ui.activity.CameraActivity
import com.app.main.ui.activity.ContentItem
import com.app.main.ui.activity.ImagePickerActivity
import com.zz.callshow.fireglare.R

/**
 * @description: 衣橱主界面，负责分类切换、左列表加载、右侧分组展示和新增入口
 */
class WardrobeFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_wardrobe

    /**
     * Snapshot of the stored wardrobe. updateWardrobeGroup reads only each entry's type, id and
     * children. The list is replaced, not merged, on resume and reload.
     */
    private var wardrobeItems: ArrayList<ContentItem> = ArrayList()
    /**
     * Main category, 0 to 5, in the numbering used by loadCategories' when branches. Only
     * loadCategories changes it.
     */
    private var selectedType = 0
    /**
     * Sub-category id to show, or -1 for the "全部" row, which shows every child of the main
     * category.
     */
    private var selectedSubType = -1
    /**
     * One list instance, cleared and refilled by each loadCategories call rather than replaced.
     */
    private var categoryItems = mutableListOf<ContentItem>()
    private var loadingDialog: WardrobeLoadingDialog? = null  // 加载动画弹窗
    private var leftAdapter: SubCategoryAdapter? = null
    private var groupAdapter: WardrobePhotoAdapter? = null
    /**
     * showDeleteDialog does nothing while this is null.
     */
    var deleteDialog: DeleteWardrobeDialog? = null

    /**
     * Consulted only below Android 11. From R on, requestStoragePermission checks all-files access
     * instead.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )
    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA,
    )

    override fun onResume() {
        super.onResume()
        // onResume runs on the main thread, so runOnUiThread executes the block at once, and the
        // fresh list is in place before updateWardrobeGroup filters it.
        requireActivity().runOnUiThread {
            wardrobeItems = WardrobeStore.getWardrobe()
        }
        updateWardrobeGroup()
    }

    override fun initViews() {
        StatusBarUtil.fitTopView(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_wardrobe_top))
        StatusBarUtil.applyStyle(requireActivity())
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).layoutManager = layoutManager
        // With the item animator cleared, highlight changes rebind rows without change animations.
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).itemAnimator = null
        leftAdapter = SubCategoryAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).adapter = leftAdapter
        // The grid adapter is created once, but the RecyclerView holding it is rebuilt on every
        // refresh in updateWardrobeGroup.
        groupAdapter = WardrobePhotoAdapter()

        // 分类标签：切换大类后重新加载左侧子分类并刷新右侧分组
        ClickBinder.onClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_shangyi)) {
            // Each tab first clears the sub-category so a stale id cannot filter the new main
            // category. For example, id 2 is 卫衣 under 上装 but 长裙 under 下装.
            selectedSubType = -1
            WardrobeUpperPickListener(this).onPick()
        }
        ClickBinder.onClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_xiazhuang)) {
            selectedSubType = -1
            WardrobeLowerPickListener(this).onPick()
        }
        ClickBinder.onClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_taozhuang)) {
            selectedSubType = -1
            SuitTabSwitchCallback(this).onPick()
        }
        ClickBinder.onClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_waitao)) {
            selectedSubType = -1
            WardrobeCoatPickListener(this).onPick()
        }
        ClickBinder.onClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_peishi)) {
            selectedSubType = -1
            WardrobeAccessoryPickListener(this).onPick()
        }
        ClickBinder.onClick(requireView().findViewById<FrameLayout>(R.id.fl_wardrobe_xiezi)) {
            selectedSubType = -1
            ShoesTabSwitchCallback(this).onPick()
        }

        // On Android 11+ without all-files access, this callback is not run. The picker opens
        // later from onActivityResult instead.
        ClickBinder.onClick(requireView().findViewById<ImageView>(R.id.tv_wardrobe_right_add)) {
            requestStoragePermission {
                openImagePicker()
            }
        }

        // 左列表点击：选中子分类
        leftAdapter?.setOnItemClickListener(SubCategoryClickListener(this))

        // 左列表选中状态变化时刷新右侧分组
        leftAdapter?.callback = { _, wardrobeBean ->
            updateWardrobeGroup()
        }

        groupAdapter?.callback = WardrobePhotoClick(this)
    }

    override fun initData() {
        // loadCategories(0) also sets selectedType to 0, so the grid first filters on the 上装
        // category.
        leftAdapter?.setList(loadCategories(0))
    }

    private fun openImagePicker() {
        ActivityLauncher.launch(requireActivity()) {
            startActivity(Intent(requireActivity(), ImagePickerActivity::class.java))
        }
    }

    /**
     * Camera counterpart of requestStoragePermission. If the permission is held, it opens the
     * camera. If the "isHomeFragmentReqPer2" flag is unset, it explains through PermissionDialog,
     * sets the flag on confirm and requests the permission. Once the flag is set it never asks
     * again: it opens the camera if the permission was granted since, else it shows the camera
     * tip. Any denial from the request also shows the camera tip.
     */
    @SuppressLint("CheckResult")
    private fun showPermissionFlow() {
        if (PermissionUtils.hasPermissions(cameraPermissions, requireActivity())) {
            openCamera()
        } else if (!SpUtils.getBoolean("isHomeFragmentReqPer2")) {
            PermissionDialog(requireActivity(), 2).apply {
                setOnConfirm(object : PermissionDialog.OnConfirmListener {
                    override fun onConfirm() {
                        SpUtils.put("isHomeFragmentReqPer2", true)
                        // 权限请求
                        val permissionRequester = PermissionRequester(requireActivity())
                        // requestEach emits one result per requested permission; with only CAMERA
                        // in the array, that is one emission.
                        permissionRequester.requestEach(*cameraPermissions).subscribe {
                            if (it.granted) {
                                openCamera()
                            } else if (it.shouldShowRequestPermissionRationale) {
                                showCameraTipDialog()
                            } else {
                                showCameraTipDialog()
                            }
                        }
                    }
                })
            }.show()
        } else if (PermissionUtils.hasPermissions(cameraPermissions, requireActivity())) {
            openCamera()
        } else {
            showCameraTipDialog()
        }
    }

    /**
     * 检查并引导授予文件访问权限
     */
    private fun requestStorageAccess(
        requestCode: Int = 1001,
        callback: (() -> Unit)? = null
    ) {
        // The callback runs only below R or when all-files access is already held. Otherwise
        // confirming the dialog sends the user to system settings with requestCode, and the
        // follow-up happens in onActivityResult, not through callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            // Android 11+ 需要特殊处理
            PermissionDialog(requireActivity(), 3).apply {
                setOnConfirm(object : PermissionDialog.OnConfirmListener {
                    override fun onConfirm() {
                        val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                        startActivityForResult(intent, requestCode)
                    }
                })
            }.show()
        } else {
            callback?.invoke()
        }
    }

    /**
     * 按系统版本申请存储权限，授予后执行回调
     */
    @SuppressLint("CheckResult")
    private fun requestStoragePermission(callback: (() -> Unit)?) {
        // From R on, the stored flag is ignored and every call checks all-files access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestStorageAccess(callback = { callback?.invoke() })
        } else if (!SpUtils.getBoolean("isHomeFragmentReqPer")) {
            if (PermissionUtils.hasPermissions(storagePermissions, requireActivity())) {
                callback?.invoke()
            } else {
                PermissionDialog(requireActivity(), 3).apply {
                    setOnConfirm(object : PermissionDialog.OnConfirmListener {
                        override fun onConfirm() {
                            SpUtils.put("isHomeFragmentReqPer", true)
                            // 权限请求
                            val permissionRequester = PermissionRequester(requireActivity())
                            permissionRequester.requestEach(*storagePermissions).subscribe {
                                if (it.granted) {
                                    callback?.invoke()
                                } else if (it.shouldShowRequestPermissionRationale) {
                                    showStorageTipDialog()
                                } else {
                                    showStorageTipDialog()
                                }
                            }
                        }
                    })
                }.show()
            }
        } else if (PermissionUtils.hasPermissions(storagePermissions, requireActivity())) {
            callback?.invoke()
        } else {
            showStorageTipDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches the default requestCode of requestStorageAccess. resultCode is ignored; access
        // is rechecked directly with isExternalStorageManager.
        if (requestCode == 1001) {
            // 检查从设置返回后权限是否已授予
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    ToastUtil.show("无法使用文件权限")
                    return
                }
            }
            // 权限已授予，打开图片选择
            openImagePicker()
        }
    }

    private fun showCameraTipDialog() {
        MissingPermissionDialog(requireActivity(), 1).show()
    }

    /**
     * Differs from showCameraTipDialog only in the second argument passed to
     * MissingPermissionDialog.
     */
    private fun showStorageTipDialog() {
        MissingPermissionDialog(requireActivity(), 2).show()
    }

    private fun openCamera() {
        ActivityLauncher.launch(requireActivity()) {
            val intent = Intent(requireActivity(), CameraActivity::class.java)
            intent.putExtra("isTake", true)
            startActivity(intent)
        }
    }

    /**
     * The dialog is created lazily and reused. The finish callback is reassigned on every show, so
     * each load ends with a grid refresh.
     */
    @SuppressLint("CheckResult")
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = WardrobeLoadingDialog(requireActivity())
        }
        loadingDialog!!.setOnLoadFinish {
            updateWardrobeGroup()
        }
        loadingDialog!!.show()
    }

    /**
     * Rebuilds the right side from scratch. The old RecyclerView lets go of groupAdapter and is
     * removed, a fresh 2-column grid is attached to it, then the adapter gets the filtered items.
     */
    private fun updateWardrobeGroup() {
        // Setting the adapter to null unregisters the old RecyclerView from groupAdapter before
        // the view is removed, so only the new grid observes the adapter.
        requireView().findViewById<LinearLayout>(R.id.ll_wardrobe_group).children.forEach { (it as? RecyclerView)?.adapter = null }
        requireView().findViewById<LinearLayout>(R.id.ll_wardrobe_group).removeAllViews()
        // The fresh grid matches the parent's width and wraps its content height inside the
        // LinearLayout.
        requireView().findViewById<LinearLayout>(R.id.ll_wardrobe_group).addView(
            RecyclerView(requireActivity()).apply {
                layoutManager = GridLayoutManager(this@WardrobeFragment.context, 2)
                adapter = groupAdapter
            },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
        val content = ArrayList<ContentItem>()
        // Example: with selectedType 1 and selectedSubType -1, the grid gets the children of every
        // entry of type 1. With selectedSubType 2, it gets only the children of the entry with
        // type 1 and id 2. If no entry matches, the list is empty and the grid is cleared.
        if (selectedSubType == -1) {
            wardrobeItems.forEach { oldWardrobe ->
                if (oldWardrobe.type == selectedType) {
                    content.addAll(oldWardrobe.children)
                }
            }
        } else {
            wardrobeItems.forEach { oldWardrobe ->
                if (oldWardrobe.type == selectedType && oldWardrobe.id == selectedSubType) {
                    content.addAll(oldWardrobe.children)
                }
            }
        }
        // Fills the grid attached just above; the adapter instance is shared across rebuilds.
        groupAdapter?.setList(content)
    }

    /**
     * This also sets selectedType, and resets the subtype and the left highlight to "全部", as side
     * effects. It returns categoryItems itself, not a copy,
     * so the left adapter and the item click listener index the same list.
     */
    private fun loadCategories(type: Int): List<ContentItem> {
        selectedType = type
        selectedSubType = -1
        // In every branch below, position 0 holds the 全部 row with id -1, so this highlight matches
        // the reset subtype.
        leftAdapter?.setSelectedPosition(0)
        categoryItems.clear()
        // A type outside 0 to 5 leaves the list empty, but selectedType still takes that value.
        when (type) {
            0 -> { //上装
                // In each branch, ids after the -1 row run from 0 in display order, and the last
                // argument repeats the case value.
                categoryItems.add(ContentItem(-1, "全部", "", 0))
                categoryItems.add(ContentItem(0, "短袖", "", 0))
                categoryItems.add(ContentItem(1, "长袖", "", 0))
                categoryItems.add(ContentItem(2, "卫衣", "", 0))
                categoryItems.add(ContentItem(3, "毛衣", "", 0))
                categoryItems.add(ContentItem(4, "秋衣", "", 0))
                categoryItems.add(ContentItem(5, "其他", "", 0))
            }
            1 -> { //下装
                categoryItems.add(ContentItem(-1, "全部", "", 1))
                categoryItems.add(ContentItem(0, "短下装", "", 1))
                categoryItems.add(ContentItem(1, "长裤", "", 1))
                categoryItems.add(ContentItem(2, "长裙", "", 1))
                categoryItems.add(ContentItem(3, "棉裤", "", 1))
                categoryItems.add(ContentItem(4, "其他", "", 1))
            }
            2 -> { //套装
                categoryItems.add(ContentItem(-1, "全部", "", 2))
                categoryItems.add(ContentItem(0, "夏装套装", "", 2))
                categoryItems.add(ContentItem(1, "长袖连衣裙", "", 2))
                categoryItems.add(ContentItem(2, "秋装套装", "", 2))
                categoryItems.add(ContentItem(3, "冬装套装", "", 2))
            }
            3 -> { //外套
                categoryItems.add(ContentItem(-1, "全部", "", 3))
                categoryItems.add(ContentItem(0, "薄外套", "", 3))
                categoryItems.add(ContentItem(1, "厚外套", "", 3))
                categoryItems.add(ContentItem(2, "羽绒服", "", 3))
            }
            4 -> { // 配饰
                categoryItems.add(ContentItem(-1, "全部", "", 4))
                categoryItems.add(ContentItem(0, "包包", "", 4))
                categoryItems.add(ContentItem(1, "围巾", "", 4))
                categoryItems.add(ContentItem(2, "毛呢帽", "", 4))
                categoryItems.add(ContentItem(3, "鸭舌帽", "", 4))
                categoryItems.add(ContentItem(4, "其他", "", 4))
            }
            5 -> { // 鞋子
                categoryItems.add(ContentItem(-1, "全部", "", 5))
                categoryItems.add(ContentItem(0, "帆布鞋", "", 5))
                categoryItems.add(ContentItem(1, "马丁靴", "", 5))
                categoryItems.add(ContentItem(2, "凉拖鞋", "", 5))
                categoryItems.add(ContentItem(3, "运动鞋", "", 5))
                categoryItems.add(ContentItem(4, "其他", "", 5))
            }
        }
        return categoryItems
    }

    // The names the wardrobe helper classes use for the members above.
    val subCategoryAdapter get() = leftAdapter
    /**
     * Besides returning the list, this resets selectedType, the subtype and the left highlight.
     */
    fun categoriesOf(type: Int) = loadCategories(type)
    /**
     * Rebuilds the grid with the current filter; it does not reload from WardrobeStore.
     */
    fun refreshWardrobe() = updateWardrobeGroup()
    /**
     * Returns null before the view exists or after it is destroyed.
     */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)
    /**
     * Returns the shared list that loadCategories refills, not a copy.
     */
    fun subCategories() = categoryItems
    /**
     * Setting the sub-category refreshes the grid immediately. The main category is left
     * unchanged.
     */
    fun selectSubCategory(id: Int) {
        selectedSubType = id
        updateWardrobeGroup()
    }
    /**
     * Reads and writes go straight to wardrobeItems through the property reference. Assigning it
     * does not refresh the grid; call refreshWardrobe afterwards.
     */
    var wardrobeList by ::wardrobeItems
    /**
     * Same load-and-refresh as onResume, for callers outside the lifecycle.
     */
    fun reloadWardrobe() {
        wardrobeItems = WardrobeStore.getWardrobe()
        updateWardrobeGroup()
    }
    fun showDeleteDialog() = deleteDialog?.show()
    /**
     * Runs block synchronously and at once, with no deferral.
     */
    fun runAfterUpdate(block: () -> Unit) = block()
}
