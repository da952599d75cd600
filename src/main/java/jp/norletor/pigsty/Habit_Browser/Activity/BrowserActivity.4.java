package jp.norletor.pigsty.Habit_Browser.Activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.GridView;
import java.util.ArrayList;
import jp.norletor.pigsty.Habit_Browser.Adapter.HomeLinkAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializableNewTabInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.ForwardInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.Network.NetworkStateHandler;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.TabManager;
import jp.norletor.pigsty.Habit_Browser.Util.UrlUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UrlUtils;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class BrowserActivity extends AbstractActivity implements GestureDetector.OnGestureListener, QuickMenuUtil.OnSelectShortcut
{
	private boolean isMenuExit = false;

	
	private NetworkStateHandler networkHandler = null;
	private Handler mHandler = null;

	private ViewGroup toolbarButton1 = null;
	private ViewGroup toolbarButton2 = null;
	private ViewGroup toolbarButton3 = null;
	private ViewGroup toolbarButton4 = null;
	private ViewGroup toolbarButton5 = null;
	private ViewGroup toolbarButton6 = null;
	
	
	private void uninit()
	{
		ViewGroup panel = AppStatus.getTabManager().getPanel();
		if(panel != null) panel.removeAllViews();
		ViewGroup tabPanel = AppStatus.getTabManager().getTabPanel();
		if(tabPanel != null) tabPanel.removeAllViews();
		ViewGroup tabbarPanel = AppStatus.getTabManager().getTabbarPanel();
		if(tabbarPanel != null) tabbarPanel.removeAllViews();
		
		try
		{
			ViewGroup panelBack = AppStatus.getTabManager().getPanelBack();
			if(panelBack != null) panelBack.removeAllViews();
			for(TabClient tc : AppStatus.getTabManager().getTabs())
			{
				tc.doRemoveTab();
			}
		}catch(Exception e){};
		if(AppStatus.getTabManager().getTabs() != null)
		{
			AppStatus.getTabManager().getTabs().clear();
		}		
		AppStatus.getTabManager().setTabScrollView(null);
		AppStatus.getTabManager().setTabPanel(null);
		AppStatus.getTabManager().setTabBar(null);
		AppStatus.getTabManager().setProgressBar(null);
		AppStatus.getTabManager().setPanel(null);
		AppStatus.getTabManager().setPanelBack(null);
		AppStatus.getTabManager().setAddressBar(null);
		AppStatus.getTabManager().setAddressText(null);
		AppStatus.getTabManager().setAddressSearchText(null);
		AppStatus.getTabManager().setSuggestPanel(null);
		AppStatus.getTabManager().setSuggestListView(null);
		AppStatus.getTabManager().setVideoPanel(null);
		AppStatus.getTabManager().setHomelinkView(null);
		AppStatus.getTabManager().setHomeLinkListView(null);
		AppStatus.getTabManager().setActionListPanel(null);
		AppStatus.getTabManager().setActionListView(null);
		AppStatus.getTabManager().setBrowserContentView(null);
		AppStatus.getTabManager().setTabbarPanelHolder(null);
		AppStatus.getTabManager().setTabbarScrollView(null);
		AppStatus.getTabManager().setTabbarPanel(null);
		AppStatus.getTabManager().setFocusView(null);
		AppStatus.getTabManager().getTabCountTexts().clear();
		
		AppStatus.setNowActivity(null);
		AppStatus.setMainActivity(null);
		AppStatus.setSaveInfo(null);
		AppStatus.setTabManager(null);
		AppStatus.setForwardInfo(null);
		this.networkHandler = null;
		
		this.toolbarButton1 = null;
		this.toolbarButton2 = null;
		this.toolbarButton3 = null;
		this.toolbarButton4 = null;
		this.toolbarButton5 = null;
		this.toolbarButton6 = null;
	}
	
	
	private boolean doIntent(Intent intent)
	{
		boolean isStart = false;
		
		try
		{
			if(intent != null)
			{
				if((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
				{
					String act = intent.getAction();
					if(act != null)
					{
						if("jp.norletor.pigsty.Habit_Browser.PRODUCT_ACTIVATION_RESULT".equals(act))
						{
							//activation
							try
							{
								String activationKey = intent.getStringExtra(Intent.EXTRA_TEXT);
								if(activationKey.equals(App.activation))
								{
									App.setBoolean("conf_browser_activate", true);
								}
							}catch(Exception e){Log.d(App.getAppName(), "", e);};
						}
						else if(Intent.ACTION_VIEW.equals(act))
						{
							boolean isNewTab =  App.getBoolean("conf_operation_newtab_otherapp", true);
							if(AppStatus.getTabManager().getTabs().size() == 0 || AppStatus.getTabManager().getNowTab() == null)
							{
								isNewTab = true;
							}
							else
							{
								if(AppStatus.getTabManager().getNowTab().isHomelink())
								{
									if(App.getBoolean("conf_operation_newtab_speeddial_disable", true))
									{
										isNewTab = false;
									}
								}
							}
							String url = null;
							if(intent.getData() != null)
							{
								url = intent.getData().toString();
							}
							else
							{
								url = intent.getDataString();
							}
							if(Is.isBlank(url))
							{
								url = intent.getStringExtra(Intent.EXTRA_TEXT);
							}					
							url = UrlUtils.smartUrlFilter(url);
							Log.d(App.getAppName(), "Intent:" + url);
							if(!Is.isBlank(url))
							{
								if(!url.equals("habit:home"))
								{
									url = UrlUtil.trimUrl(url);
								}
								
								ForwardInfo fwd = new ForwardInfo();
								fwd.setKind(2);
								fwd.setUrl(url);
								fwd.setNewTab(isNewTab);
								AppStatus.setIntentForwardInfo(fwd);
								isStart = true;
							}
						}
						else if(Intent.ACTION_WEB_SEARCH.equals(act))
						{
							boolean isNewTab =  App.getBoolean("conf_operation_newtab_websearch", true);
							if(AppStatus.getTabManager().getNowTab() == null)
							{
								isNewTab = true;
							}
							else
							{
								if(AppStatus.getTabManager().getNowTab().isHomelink())
								{
									if(App.getBoolean("conf_operation_newtab_speeddial_disable", true))
									{
										isNewTab = false;
									}
								}
							}
							String url = URLUtil.composeSearchUrl(intent.getStringExtra(SearchManager.QUERY), "http://www.google.com/search?q=%s", "%s");
							if(url != null)
							{
								ForwardInfo fwd = new ForwardInfo();
								fwd.setKind(3);
								fwd.setUrl(UrlUtil.trimUrl(url));
								fwd.setNewTab(isNewTab);
								AppStatus.setIntentForwardInfo(fwd);
								isStart = true;							
							}
						}
						else if(RecognizerIntent.ACTION_VOICE_SEARCH_RESULTS.equals(act))
						{
							boolean isNewTab =  App.getBoolean("conf_operation_newtab_websearch", true);
							if(AppStatus.getTabManager().getNowTab() == null)
							{
								isNewTab = true;
							}
							else
							{
								if(AppStatus.getTabManager().getNowTab().isHomelink())
								{
									if(App.getBoolean("conf_operation_newtab_speeddial_disable", true))
									{
										isNewTab = false;
									}
								}
							}
							
							ArrayList<String> uris = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_VOICE_SEARCH_RESULT_URLS);
							if(uris != null && uris.size() > 0)
							{
								String url = uris.get(0);
								if(url != null)
								{
									ForwardInfo fwd = new ForwardInfo();
									fwd.setKind(4);
									fwd.setUrl(UrlUtil.trimUrl(url));
									fwd.setNewTab(isNewTab);
									AppStatus.setIntentForwardInfo(fwd);
									isStart = true;					
								}
							}
						}
					}
				}
			}
		}catch(Exception e){Log.d(App.getAppName(), "", e);}
		return isStart;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			int idx = App.getInt("conf_operation_volume_key", 0);
			if(idx == 0)
			{
				ret = super.onKeyDown(keyCode, event);
			}
			else if(idx == 1)
			{
				ActionPageUp();
			}
			else if(idx == 2)
			{
				ActionTabBack();
			}
			else if(idx == 3)
			{
				// consume the key without any action
			}
			else
			{
				ret = super.onKeyDown(keyCode, event);
			}
		break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			idx = App.getInt("conf_operation_volume_key", 0);
			if(idx == 0)
			{
				ret = super.onKeyDown(keyCode, event);
			}
			else if(idx == 1)
			{
				ActionPageDown();
			}
			else if(idx == 2)
			{
				ActionTabNext();
			}
			else if(idx == 3)
			{
				// consume the key without any action
			}
			else
			{
				ret = super.onKeyDown(keyCode, event);
			}
		break;
		default:
			
			ret = super.onKeyDown(keyCode, event);
		break;
		}
		return ret;
	}
	
	
	@Override
	protected boolean doKeyPress(int keyCode, boolean isLong)
	{
		boolean ret = true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			try
			{
				if(isLong)
				{
					ActionExit(false);
				}
				else
				{
					if(isBackKeyEnable())
					{
						TabClient tc = AppStatus.getTabManager().getNowTab();
						if(tc != null)
						{
							tc.getBrowserClient().getBrowser();
							if(tc.getBrowserClient().canGoBack())
							{
								tc.getBrowserClient().goBack();
							}
							//履歴終了タブで且つ戻るボタンでタブが消える設定の場合は終了する
							else if(AppStatus.getTabManager().getTabs().size() == 1)
							{
								if(App.getBoolean("conf_operation_backbutton_notabclose", true))
								{
									ActionExit(true);
								}
							}
							//intentで開かれたタブで且つ終了できる設定の場合は終了する
							else if(tc.isIntent() && App.getBoolean("conf_operation_backbutton_backintent", true))
							{
								tc.setIntent(false);
								if(App.getBoolean("conf_operation_backbutton_backintent_close", true))
								{
									AppStatus.getTabManager().removeTab(tc, false, new TabManager.OnTabRemovedListener(){
										public void onTabRemoved()
										{
											BrowserActivity.this.moveTaskToBack(true);
										}});
								}
								else
								{
									mHandler.postDelayed(new Runnable(){
										public void run()
										{
											BrowserActivity.this.moveTaskToBack(true);
										}}, 10);
								}
							}
							//他のタブが存在し、設定が有効な場合はタブを消す
							else if(App.getBoolean("conf_operation_backbutton_notabclose", true))
							{
								AppStatus.getTabManager().removeTab(tc);
							}
						}
					}
				}
			}catch(Exception e){};
		break;
		default:
			ret = super.doKeyPress(keyCode, isLong);
		break;
		}
		return ret;
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean ret = false;
		switch(event.getKeyCode())
		{
		case KeyEvent.KEYCODE_SEARCH:
			int idx = App.getInt("conf_operation_search_key", 0);
			if(idx != 0)
			{
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					ret = true;
				}
				else if(event.getAction() == KeyEvent.ACTION_UP)
				{
					doQuickMenuItem(idx);
				}
			}
		break;
		}
		if(!ret)
		{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	private void save()
	{
		try
		{
			AppStatus.setTabRestoreList(new ArrayList<SerializableNewTabInfo>());
			if(!this.isMenuExit || App.getBoolean("conf_exit_save_tab", false))
			{
				for(TabClient tc : AppStatus.getTabManager().getTabs())
				{
					if(!tc.isDeleted())
					{
						SerializableNewTabInfo ni = new SerializableNewTabInfo();
						ni.setTabId(tc.getTabId());
						ni.setUrl(tc.getUrl());
						ni.setTitle(tc.getTitle());
						ni.setSs(tc.getBrowserSSbytes());
						ni.setParentId(tc.getParentTabId());
						ni.setTabUserAgent(tc.getForceUserAgent());
						
						if(AppStatus.getTabManager().saveTabHistory(tc))
						{
							AppStatus.getTabRestoreList().add(ni);
						}
					}
				}
				for(int i = 0;i < AppStatus.getTabManager().getTabs().size();i++)
				{
					TabClient tc = AppStatus.getTabManager().getTabs().get(i);
					if(tc.getTabId() == AppStatus.getTabManager().getNowTab().getTabId())
					{
						App.setInt("conf_save_select_tab_index", i);
						break;
					}
				}
			}
			else
			{
				App.setInt("conf_save_select_tab_index", 0);
			}
			
			if(App.getBoolean("conf_general_privatemode", false))
			{
				App.setBoolean("conf_save_private_tab", true);
			}
			else
			{
				App.setBoolean("conf_save_private_tab", false);
			}
			Util.save("tab_restore", AppStatus.getTabRestoreList(), false);
		
			
			if(AppStatus.isUpdateBookmarks)
			{
				if(AppStatus.getBookmarkList() != null)
				{
					AppStatus.isUpdateBookmarks = false;
					Util.save("bookmark_infos", AppStatus.getBookmarkList());
				}
			}
			
			AppStatus.getSaveInfo().setBookmarkList(null);
			
			
			if(AppStatus.isUpdateHomelinks)
			{
				AppStatus.isUpdateHomelinks = false;
				
				ArrayList<SerializeHomeLinkInfo> ls = new ArrayList<SerializeHomeLinkInfo>();
				
				GridView gv = (GridView)findViewByIdExt(R.id.HomePanel);
				HomeLinkAdapter adapter = (HomeLinkAdapter)gv.getAdapter();
				for(SerializeHomeLinkInfo info : adapter.getLinks())
				{
					if(info.getUrl() != null)
					{
						ls.add(info);
					}
				}
				
				Util.save("homelink_infos", ls);
			}

			AppStatus.getSaveInfo().setLinks(null);
			
			Util.save("tab_historys", AppStatus.getTabHistorys(), false);
		}catch(Exception e){};
	}
}
