/*
 * Base for request services: it pairs outgoing requests with callbacks by sequence number, fans
 * results out to registered notifiers, and splits indexed offline data into contiguous runs. A
 * subclass sends through JBusiService and passes the returned seq to onReqSend, which stores the
 * callback under that seq. When the reply arrives, onReqHandle or getCallback takes that callback
 * out by the reply's seq and calls it. invokeMethod routes a reply to an annotated handler by
 * command id, and notifyUI calls every notifier registered for an id.
 */
package com.dravivan.basePro.service;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dravivan.basePro.service.Interface.INotifyHanlder;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.lanmenix.util.InjectHandle;
import com.lanmenix.util.LogUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BaseService implements INotifyHanlder {

	public static final int REFRESH_UP = 0x01;

	public static final int REFRESH_DOWN = 0x02;

	/**
	 * Pending callbacks keyed by request seq; getCallback removes the entry it returns, so a
	 * second lookup with the same seq yields null.
	 */
	protected SparseArray<JBusiCallback> callbacks = new SparseArray<JBusiCallback>();

	protected SparseArray<Object> params = new SparseArray<Object>();

	/**
	 * Created on the first registNotifier and null until then, a case that getNotifierList and
	 * unRegistNotifier both handle.
	 */
	protected SparseArray<List<JBusiNotifier>> notifiers = null;

	public JBusiCallback getCallback(int seq) {
		JBusiCallback cb = callbacks.get(seq);
		callbacks.remove(seq);
		return cb;
	}

	@Override
	public void clearCallBack() {
		callbacks.clear();
	}

	public void cleanCallBack(int seq) {
		callbacks.remove(seq);
	}

	@Override
	public void cleanCallBack(JBusiCallback callback) {
		int i = 0;
		// The index advances only when nothing is removed, because removeAt shifts the next entry
		// into slot i; every entry holding this callback is dropped, not just the first.
		while (i < callbacks.size()) {
			if (callbacks.valueAt(i) == callback) {
				callbacks.removeAt(i);
				continue;
			}
			i++;
		}
	}

	public Object getParam(int seq) {
		Object obj = params.get(seq);
		params.remove(seq);
		return obj;
	}

	@Override
	public void registNotifier(int notifyId, JBusiNotifier notifier) {
		if (notifiers == null) {
			notifiers = new SparseArray<List<JBusiNotifier>>();
		}
		List<JBusiNotifier> list = notifiers.get(notifyId);
		if (list == null) {
			list = new ArrayList<JBusiNotifier>();
			notifiers.put(notifyId, list);
		}
		// A notifier already listed for this id is not added twice, so notifyUI calls it once per
		// event.
		if (list.contains(notifier))
			return;

		list.add(notifier);
	}

	@Override
	public void unRegistNotifier(int notifyId, JBusiNotifier notifier) {
		if (notifiers != null) {
			List<JBusiNotifier> list = notifiers.get(notifyId);
			if (list != null)
				list.remove(notifier);
		}
	}

	public List<JBusiNotifier> getNotifierList(int notifyId) {
		return notifiers == null ? null : notifiers.get(notifyId);
	}

	public int getErrorMsgRes(int errorCode) {
		return errorCode;
	}

	public static String _FUNC_() {
		// Frame 0 is this method itself, so frame 1 is its caller, whose method name is returned.
		StackTraceElement stack = new Exception().getStackTrace()[1];
		return stack.getMethodName();
	}
	
	protected void ackMessage(RspParam param) {
		ackMessage(param, null);
	}

	protected void ackMessage(RspParam param, String ackBody) {
		// Builds an acknowledgement that echoes the reply's module, command and seq; reqType 0
		// makes JBusiService keep this seq rather than assign a new one, and send with status 0.
		ReqParam rparam = new ReqParam();
		rparam.setMid(param.getMid());
		rparam.setCid(param.getCid());
		rparam.setSeq(param.getSeq());
		rparam.setReqType(0);
		if (!TextUtils.isEmpty(ackBody)) {
			rparam.setParam(ackBody);
		}
		LogUtil.printInfo(getClass().getSimpleName(), "ackSeq = "
				+ (int) param.getSeq());
		rparam.setLen(0);
		JBusiService.getInstance().asyncRequest(rparam, null);
	}

	/**
	 * 请求发送处理
	 * 
	 * @param ret
	 * @param mid
	 * @param callback
	 * @param cid
	 */
	protected void onReqSend(int ret, int mid, JBusiCallback callback, int cid) {
		// ret is the result of JBusiService.asyncRequest: -1 and -2 are reported at once as
		// NET_ERROR and NORMAL_ERROR_INIT. Any other value is taken as the request seq, and the
		// callback waits under it for the reply. With a null callback nothing is recorded.
		if (callback != null) {
			if (ret == -1) {
				callback.callback(null, mid, cid, ErrorCode.NET_ERROR);
			} else if (ret == -2) {
				callback.callback(null, mid, cid, ErrorCode.NORMAL_ERROR_INIT);
			} else {
				callbacks.put(ret, callback);
			}
		}
	}

	protected void onReqSend(Object param, int ret, int mid,
			JBusiCallback callback, int cid) {
		// Same as the overload above, but hands param back to the callback on the immediate
		// failure paths.
		if (callback != null) {
			if (ret == -1) {
				callback.callback(param, mid, cid, ErrorCode.NET_ERROR);
			} else if (ret == -2) {
				callback.callback(param, mid, cid,
						ErrorCode.NORMAL_ERROR_INIT);
			} else {
				callbacks.put(ret, callback);
			}
		}
	}

	/**
	 * 统一处理，只有成功或异常 一些特殊处理请使用该函数
	 * 
	 * @param mid
	 * @param callback
	 * @param param
	 *            请求的回复体
	 * @param cid
	 * @param obj
	 */
	protected void onReqHandle(int mid, JBusiCallback callback,
			RspParam param, int cid, Object obj) {
		if (callback != null) {
			// Errcode 0 is passed through as 0; any other code goes through getErrorMsgRes, which
			// returns it unchanged unless a subclass overrides it.
			if (param.getErrcode() == 0) {
				callback.callback(obj, mid, cid, 0);
			} else {
				callback.callback(obj, mid, cid,
						getErrorMsgRes(param.getErrcode()));
			}
		}
	}

	/**
	 * 统一处理，只有成功或异常 一些特殊处理请使用该函数
	 * 
	 * @param mid
	 * @param param
	 *            请求的回复体
	 * @param cid
	 * @param obj
	 */
	protected void onReqHandle(int mid, RspParam param, int cid, Object obj) {
		// Takes and removes the callback stored under the reply's seq, so a repeated or unknown
		// reply finds none and is ignored.
		JBusiCallback callback = getCallback(param.getSeq());
		if (callback != null) {
			if (param.getErrcode() == 0) {
				callback.callback(obj, mid, cid, 0);
			} else {
				callback.callback(obj, mid, cid, getErrorMsgRes(param.getErrcode()));
			}
		}
	}

	protected void notifyUI(int serviecId, Object obj, int what) {
		List<JBusiNotifier> listeners = getNotifierList(what);
		if(listeners != null){
			for (int i = 0;i < listeners.size();i++){
				listeners.get(i).notify(obj, serviecId, what);
			}
		}
	}
	
	/**
	 * <pre>
	 * 加载更多 计算获取数据有效索引
	 * </pre>
	 * 
	 * @param srcData
	 *            列表总数据
	 * @param viewData
	 *            界面用于显示的数据
	 * @return 返回有效索引起始值
	 */
	protected int getLoadIndex(List<IIndexBean> srcData,
			List<IIndexBean> viewData) {
		// Copies srcData into viewData until two neighbours drop by more than 1, and returns the
		// first element's index, or 0 when srcData is empty. For indices 10, 9, 8, 5, viewData
		// gets 10, 9, 8 and 10 is returned; a single element is copied whole.
		int index = 0;
		if (srcData.size() > 0)
			index = srcData.get(0).getIndex();
		if (srcData.size() > 1) {
			viewData.add(srcData.get(0));
			for (int i = 1; i < srcData.size(); i++) {
				if (srcData.get(i - 1).getIndex() - srcData.get(i).getIndex() > 1) {
					break;
				}
				viewData.add(srcData.get(i));
			}
		} else {
			viewData.addAll(srcData);
		}
		return index;
	}

	/**
	 * * 获取有效的离线数据,获取有效索引值，获取有效的离线数据
	 * 
	 * @param mData
	 *            离线的全部数据
	 * @param cData
	 *            有效的离线数据
	 * @param curMaxIndex
	 *            当前最大索引号
	 * @return [startIndex, endIndex]
	 */
	protected int[] getDownIndex(List<IIndexBean> mData,
			List<IIndexBean> cData, int curMaxIndex) {
		int startIndex = curMaxIndex;
		int endIndex = 0;
		int index = 0;
		// For indices 10, 9, 8, 5 with curMaxIndex 11, the first item lies within 1 of the max, so
		// 10, 9, 8 go to cData and the gap before 5 returns [8, 5]; with no gap it returns [last
		// index, 0]. With curMaxIndex 20, cData stays empty and [20, 10] is returned. Zero items
		// give [curMaxIndex, 0] and one item gives [its index, 0].
		if (mData.size() > 1) {
			index = mData.get(0).getIndex(); // 获取第一个数据的索引值
			if (curMaxIndex - index <= 1) {
				cData.add(mData.get(0));
				index = mData.get(mData.size() - 1).getIndex();
				for (int i = 1; i < mData.size(); i++) {
					if (mData.get(i - 1).getIndex() - mData.get(i).getIndex() > 1) {
						index = mData.get(i - 1).getIndex();
						endIndex = mData.get(i).getIndex();
						break;
					}
					cData.add(mData.get(i));
				}
			} else {
				endIndex = index;
				index = curMaxIndex;
			}
		} else {
			cData.addAll(mData);
			if (cData.isEmpty()) {
				index = startIndex;
			} else {
				index = mData.get(0).getIndex();
			}
		}

		int startEnd[] = { index, endIndex };
		return startEnd;
	}

	/**
	 * * 获取有效的离线数据,获取有效索引值，获取有效的离线数据
	 * 
	 * @param mData
	 *            离线的全部数据
	 * @param cData
	 *            有效的离线数据
	 * @param curMaxIndex
	 *            当前最大索引号
	 * @return [startIndex, endIndex]
	 */
	protected int[] getUpIndex(List<IIndexBean> mData,
			List<IIndexBean> cData, int curMaxIndex) {
		int startIndex = curMaxIndex;
		int endIndex = 0;
		int index = 0;
		// Walks back from the last item, adding to cData until an item's index exceeds the one
		// before it by more than 1. For 5, 8, 9, 10, cData gets 10, 9, 8 and [8, 5] is returned;
		// with no gap it returns [last index, 0]. curMaxIndex is used only when mData is empty,
		// giving [curMaxIndex, 0].
		if (mData.size() > 1) {
			cData.add(mData.get(mData.size() - 1));
			index = mData.get(mData.size() - 1).getIndex();
			for (int i = mData.size() - 2; i > -1; i--) {
				if (mData.get(i + 1).getIndex() - mData.get(i).getIndex() > 1) {
					index = mData.get(i + 1).getIndex();
					endIndex = mData.get(i).getIndex();
					break;
				}
				cData.add(mData.get(i));
			}
		} else {
			cData.addAll(mData);
			if (cData.isEmpty()) {
				index = startIndex;
			} else {
				index = mData.get(0).getIndex();
			}
		}

		int startEnd[] = { index, endIndex };
		return startEnd;
	}

	/**
	 * 在子类中定义一个函数即可处理一个响应体
	 * 
	 * <pre>
	 * &#064;InjectHandle (cid = 命令字)
	 * public void handler(RspParam rspParam) {
	 * 
	 * }
	 * </pre>
	 * 
	 * @param param
	 */
	protected final void invokeMethod(RspParam param) {
		Class<?> cl = this.getClass();
		// getDeclaredMethods sees only methods declared on the runtime class, not inherited ones;
		// every annotated method whose cid matches is invoked, and access or handler exceptions
		// are printed, not rethrown.
		Method[] methods = cl.getDeclaredMethods();
		for (Method m : methods) {
			InjectHandle oc = (InjectHandle) m
					.getAnnotation(InjectHandle.class);
			if (oc != null) {
				int commandId = oc.cid();
				if (param.getCid() == commandId) {
					try {
						// Needed so that private handler methods can be called.
						m.setAccessible(true);
						// 调用对象的方法，并传递给方法相关参数
						m.invoke(this, param);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	protected ReqParam createReqParam(byte mid, int cid) {
		ReqParam param = new ReqParam();
		param.setMid(mid);
		param.setCid(cid);
		// reqType -1 marks a fresh request, for which JBusiService.asyncRequest assigns a new seq.
		param.setReqType(-1);
		param.setLen(0);
		return param;
	}
}
