/*
 * Handles the buttons of AboutFragment's main menu, chosen by mode. Modes 0 to 4 open
 * export/import, open settings, request a home-screen shortcut, show the help dialog and open the
 * remove-ads screen; any other value opens the recommended-apps screen. Screens are started
 * through the fragment, while the shortcut path uses the application context. On Android 8.0 and
 * later the shortcut is requested through ShortcutManager, and older versions broadcast the legacy
 * launcher install intent instead.
 */
package app.phrase

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.view.View
import android.widget.Toast
import com.lorrevo.apps.phraselist.AddToListActivity
import com.lorrevo.apps.phraselist.ExportImportActivity
import com.lorrevo.apps.phraselist.R
import com.lorrevo.apps.phraselist.RecommendedAppActivity
import com.lorrevo.apps.phraselist.RemoveAdsActivity
import com.lorrevo.apps.phraselist.SettingsActivity
import com.lorrevo.apps.phraselist.MyApplication as AppContext

// メインメニューからリンクに飛ぶボタンの処理
class MainMenuClickListener(val fragment: AboutFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // インポートやエクスポートに飛ぶ処理
                val intent = Intent(fragment.context, ExportImportActivity::class.java)
                fragment.startActivity(intent)
            }
            1 -> {
                // 設定に飛ぶ処理
                val intent = Intent(fragment.context, SettingsActivity::class.java)
                fragment.startActivity(intent)
            }
            2 -> {
                // ホーム画面にショートカットを追加する処理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // requestPinShortcut lets the launcher ask the user to confirm. Its boolean
                    // result is not checked, and no toast is shown on this path.
                    val shortcutManager = AppContext.get().getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
                    // フレーズを追加する画面を開くインテントを作成
                    val phraseIntent = Intent(AppContext.get(), AddToListActivity::class.java)
                    // ShortcutInfo requires its intent to carry an action, so ACTION_VIEW is set
                    // before setIntent.
                    phraseIntent.action = Intent.ACTION_VIEW
                    // Every request uses the same shortcut id, add_to_list.
                    val shortcut = ShortcutInfo.Builder(AppContext.get(), "add_to_list")
                            .setShortLabel(fragment.getString(R.string.add_to_list))
                            .setIcon(Icon.createWithResource(AppContext.get(), R.mipmap.ic_launcher_round))
                        .setIntent(phraseIntent)
                            .build()
                    // ピン付けされたショートカットを申請
                    shortcutManager.requestPinShortcut(shortcut, null)
                } else {
                    // フレーズを追加する画面を開くインテントを作成
                    val phraseIntent = Intent(AppContext.get(), AddToListActivity::class.java)
                        .apply {
                            action = Intent.ACTION_VIEW
                            // CATEGORY_LAUNCHER is added only on this legacy broadcast path.
                            addCategory(Intent.CATEGORY_LAUNCHER)
                        }
                    // ショートカットのリソースを作成
                    val iconResource = Intent.ShortcutIconResource.fromContext(
                        AppContext.get(),
                        R.mipmap.ic_launcher
                    )
                    // ショートカットに渡す値を作成
                    val installIntent = Intent()
                        .apply {
                            putExtra(Intent.EXTRA_SHORTCUT_INTENT, phraseIntent)
                            putExtra(Intent.EXTRA_SHORTCUT_NAME, fragment.getString(R.string.add_to_list))
                            putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource)
                            // Only launchers that support this broadcast act on it. Nothing here
                            // checks whether one did, so the toast below appears either way.
                            action = "com.android.launcher.action.INSTALL_SHORTCUT"

                            // 重複して作成しない
                            putExtra("duplicate", false)
                        }
                    // ショートカットを作成するインテントを発行
                    AppContext.get().sendBroadcast(installIntent)

                    Toast.makeText(
                        AppContext.get(), fragment.getString(R.string.create_shortcut),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            3 -> {
                // ヘルプを呼び出す処理
                val builder = AlertDialogBuilder(fragment).apply {
                    // The title reuses the notification_text string.
                    title = fragment.getString(R.string.notification_text)
                    // Request code 0 with a custom layout shows the scrolling help text with only a
                    // close button.
                    setRequestCode(0)
                    negativeButtonText = fragment.getString(R.string.close)
                    cancelable = true
                    // No message is set here; the dialog's content comes from
                    // scroll_dialog_layout.
                    customLayout = true
                    layoutId = R.layout.scroll_dialog_layout
                }
                builder.show()
            }
            4 -> {
                // 広告除去を呼び出す処理
                val intent = Intent(fragment.context, RemoveAdsActivity::class.java)
                fragment.startActivity(intent)
            }
            else -> {
                // おすすめアプリ画面に飛ぶ処理
                val intent = Intent(fragment.context, RecommendedAppActivity::class.java)
                // This is reached by every mode value other than 0 to 4.
                fragment.startActivity(intent)
            }
        }
    }
}
