/*
 * Drives an emoji panel: a ViewPager with one grid page per emotion set and a strip of chooser
 * icons, one per page. The constructor hides the panel and builds pages from
 * EmotionManager.getGiflist(). Type 0 sets get a FaceAdapter grid of drawable ids, and type 1 sets
 * get a four-column GifFaceAdapter grid of names. Chooser clicks move the pager, and page changes
 * move the chooser highlight. Both map through getViewIndex, which gives a position in the emotion
 * list that matches the page position while every entry is type 0 or 1. Taps on static grids write
 * emoji text into the EditText, and taps on other grids go to the listener set by
 * setOnItemClickListener.
 */
package com.lanmenix.coreBusi.talk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dravivan.basePro.DialogHelper;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.emoji.EmotionManager;
import com.dravivan.component.emoji.EmotionUtil;
import com.dravivan.component.emoji.GifEmotion;
import com.dravivan.component.emoji.IEmotion;
import com.dravivan.component.emoji.StaticEmotion;
import com.lanmenix.android.SimpleAdapter;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceContainer implements AdapterView.OnItemClickListener {

    
    /**
     * Items are consecutive ints from baseIdx: with baseIdx 100 and count 21, item 5 is 105.
     */
    protected class FaceAdapter extends BaseAdapter {

        int count;

        int baseIdx;

        public FaceAdapter(int nCount, int baseIndex) {
            this.count = 0;
            this.baseIdx = 0;
            this.count = nCount;
            this.baseIdx = baseIndex;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Integer getItem(int i) {
            return Integer.valueOf(baseIdx + i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Cells are square, one seventh of the panel width: a width of 700 gives 100 px.
         */
        private int getItemWidth(){
            
            int num = width / 7;
            return num;
        }
        
        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            ImageView holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.face_normal_item_layout, viewgroup, false);
                // Size and background are set only on inflation, so recycled cells keep them.
                view.setLayoutParams(new AbsListView.LayoutParams(getItemWidth(),getItemWidth()));
                view.setBackgroundResource(R.drawable.transparent_gray_drawable);
                holder = (ImageView)view.findViewById(R.id.img_face);
                view.setTag(holder);
            } else {
                holder = (ImageView)view.getTag();
            }
            // The item value is passed straight in as a drawable resource id.
            holder.setImageResource(getItem(i).intValue());
            return view;
        }
    }

    /**
     * Items are face-name strings. vId picks which drawable variant each name maps to.
     */
    protected class GifFaceAdapter extends SimpleAdapter {

       
        int vId;

		public GifFaceAdapter(Context context) {
            super(context);
        }

        public int getvId() {
			return vId;
		}

		public void setvId(int vId) {
			this.vId = vId;
		}

		protected int getViewStyle() {
            return R.layout.face_item_layout;
        }

        protected class ViewHolder implements SimpleAdapter.ISimpleViewHolder {

            ImageView head;

            ViewHolder() {
            }
        }

        protected void updateView(SimpleAdapter.ISimpleViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            String faceName = (String) getItem(position);
            // The lookup name joins the face name and vId: "smile" with vId 2 gives "smile_2".
            holder.head.setImageResource(FileUtil.getDrawableId(faceName+"_"+vId, FaceContainer.this.context));
        }

        protected SimpleAdapter.ISimpleViewHolder getViewHolder(View view) {
            ViewHolder holdView = new ViewHolder();
            holdView.head = (ImageView) view.findViewById(R.id.img_face);
            return holdView;
        }

    }

    private Context context;

    private ViewPager facePager;

    private ViewGroup mFaceChoose;

    private EditText etContent;

    private View container;

    /**
     * Pages in the order they were built. The same list object is held by PageAdapter, so release
     * empties the pager's pages too.
     */
    private  List<View> faceGrids;
    
	/**
	 * Receives taps from grids that are not FaceAdapter grids, which here are the gif grids.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener;
    
	private DialogHelper mDialogHelper;
	
	private RadioGroup radios;
    
    private View.OnClickListener onclickListener;

	/**
	 * Panel width in pixels. It sets both the cell size and the pager height.
	 */
	private int width;

    public FaceContainer(Context context, View container, EditText etContent,int width) {
        faceGrids = new ArrayList<View>(3);
        mDialogHelper = new DialogHelper();
        // A chooser's tag holds its face icon id, which getViewIndex turns into the page to scroll
        // to.
        onclickListener = new View.OnClickListener() {

            public void onClick(View v) {
                int index = 0;
                int idx = (Integer) v.getTag();
                index = getViewIndex(idx);
                facePager.setCurrentItem(index, true);
            }
        };
        this.context = context;
        this.container = container;
        this.etContent = etContent;
        this.width = width;
        // Runs after the fields are set, because initFaceGrid reads context, container and width.
        hideFace();
        initFaceGrid();
    }

    public void showFace() {
        container.setVisibility(View.VISIBLE);
    }

    public void hideFace() {
        container.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return container.getVisibility() == View.VISIBLE;
    }

    @SuppressLint("InflateParams")
	private void initFaceGrid() {
        mFaceChoose = (ViewGroup)container.findViewById(R.id.face_type_choose_layout);
        
        facePager = (ViewPager)container.findViewById(R.id.pager_face);
        radios = (RadioGroup)container.findViewById(R.id.group);
        
        // Four-sevenths of the width fits four rows of width/7 cells: 700 gives 400.
        int heightOfFaceRel = width * 4/7;
        LinearLayout.LayoutParams widthParams = new LinearLayout.LayoutParams(width, heightOfFaceRel);
        facePager.setLayoutParams(widthParams);
        List<IEmotion> list = EmotionManager.getGiflist();
        for(IEmotion emotion: list){
        	// type 1: gif emotion, type 0: static emotion
        	if (1 == emotion.getType()) {
        		GifEmotion em = (GifEmotion)emotion;
        		// The chooser and its page are added in the same iteration, so chooser order
        		// equals page order.
        		addChooser(em.getFaceIconId());
        		faceGrids.add(createGridView(em.getKeyArrayResId(), em.getVid()));
			}else if(emotion.getType() == 0){
				StaticEmotion em = (StaticEmotion)emotion;
				GridView faceGrid = (GridView)LayoutInflater.from(context).inflate(R.layout.face_grid_layout, null);
				// The tag lets onItemClick map a tapped static grid back to its emotion list index
				// through getViewIndex.
				faceGrid.setTag(em.getFaceIconId());
		        addChooser(em.getFaceIconId());
		        faceGrid.setAdapter(new FaceAdapter(em.getEmotionCount(), em.getStartId()));
		        faceGrid.setOnItemClickListener(this);
		        faceGrids.add(faceGrid);
			}
             
        }
        
        facePager.setAdapter(new PageAdapter(faceGrids));
        facePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int position) {
                onSelectItemChange(position);
            }
        });
        // Highlights the first chooser. This needs at least one emotion set, since
        // onSelectItemChange reads child 0.
        onSelectItemChange(0);
    }

    private void addChooser(int faceIconId) {
    	
    	View v = LayoutInflater.from(context).inflate(R.layout.include_item_face_layout, null);
    	ImageView view = (ImageView ) ResourceUtil.findViewById(v, R.id.face_icon);
    	view.setImageResource(faceIconId);
    	v.setTag(faceIconId);
    	v.setOnClickListener(onclickListener);
    	mFaceChoose.addView(v);
    }

    /**
     * strId names a string array of face names. The grid uses 4 columns with 25 dp between rows.
     */
    private View createGridView(int strId,int vId){
    	
    	GridView faceGrid = (GridView)LayoutInflater.from(context).inflate(R.layout.face_grid_layout, null);

    	GifFaceAdapter adapter = new GifFaceAdapter(context);
    	adapter.setvId(vId);
    	String[] faceNames = context.getResources().getStringArray(strId);
        List<String> faceNameList = new ArrayList<String>();
        for (String faceName : faceNames) {
			faceNameList.add(faceName);
		}
    	adapter.setData(faceNameList);
        faceGrid.setNumColumns(4);
        faceGrid.setVerticalSpacing(mDialogHelper.dp2px(context, 25));
        faceGrid.setAdapter(adapter);
        faceGrid.setOnItemClickListener(this);
        return faceGrid;
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
    	
    	mOnItemClickListener=  onItemClickListener;
    
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    	// Static grids are told apart by their adapter type and handled here, and every other grid
    	// is forwarded when a listener is set.
    	if(parent.getAdapter() instanceof FaceAdapter){
    		FaceAdapter adapter = (FaceAdapter)parent.getAdapter();
    		int index = getViewIndex((Integer)parent.getTag());
    		handleFaceClick(etContent,adapter, position, index);
    	}else{
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(parent, view, position, id);
			}
    	}
    }

	protected void handleFaceClick(EditText edit,FaceAdapter adapter,int position,int index) {
		
		// Unless ProductConfig.isKCB() is true, the last cell acts as a delete key and sends a
		// KEYCODE_DEL down event to the field.
		if (!ProductConfig.isKCB() && position == adapter.getCount() - 1) {
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			
		}else {
			if(extendLimit(edit, 256))
				return;
			StaticEmotion em = (StaticEmotion)EmotionManager.getGiflist().get(index);
			// The position within the set: with startId 100 and item 105, idx is 5, used to index
			// the set's first key array.
			int idx = adapter.getItem(position).intValue() - em.getStartId();
			int cursorIdx = edit.getSelectionStart();
			String faceText = context.getResources().getStringArray((Integer) em.getEmotionKeyIds().get(0))[idx];
			// A selection start of -1 means no cursor, so the text is appended instead of
			// inserted.
			if (cursorIdx == -1) {
				edit.append(faceText);
			} else {
				edit.getEditableText().insert(cursorIdx, faceText);
			}
			
			// The whole text is rebuilt as rich text at text size + 2. setText resets the cursor,
			// so it is then moved to the end even when the face went in mid-text.
			edit.setText(EmotionUtil.createRichText(edit.getText().toString(), context,(int)edit.getTextSize()+2));
			edit.setSelection(edit.getText().length());
		}
	}
 
	protected boolean extendLimit(EditText edit, int num){
		
		// Room for 6 more characters is required: with num 256, a text of 250 passes (256 is not
		// greater than 256) and 251 is refused.
		if(edit.getText().toString().length() + 6>num){
			return true;	
		}else{
			return false;
		}
		
	}
    /**
     * Drops the field and container references and the page views. Calls that read container
     * afterwards would fail.
     */
    public void release() {
        etContent = null;
        container = null;
        faceGrids.clear();
    }

    private void onSelectItemChange(int index) {
        // Clears every chooser's background before highlighting the one at the pager position.
        for (int i = 0; i < mFaceChoose.getChildCount(); i++) {
            mFaceChoose.getChildAt(i).setBackgroundColor(0);
        }
        mFaceChoose.getChildAt(index).setBackgroundResource(R.color.line_space);
    }


/**
 * Pages are prebuilt views: instantiateItem adds the stored view and returns it, destroyItem
 * removes it, and isViewFromObject compares by identity for that reason.
 */
public class PageAdapter extends PagerAdapter {
    	
    	private List<View> views;
    	
    	public PageAdapter(List<View> views){
    		this.views = views;
    	}
    	
    	@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager=((ViewPager)container);
			pViewPager.removeView(views.get(position));
    	}

    	@Override
    	public void finishUpdate(View container) {}

    	@Override
    	public int getCount() {
    		return views.size();
    	}

    	@Override
    	public Object instantiateItem(ViewGroup container, int position) {
			ViewPager pViewPager=((ViewPager)container);
			pViewPager.addView(views.get(position), 0);
    		return views.get(position);
    	}

    	@Override
    	public boolean isViewFromObject(View arg0, Object arg1) {
    		return arg0==(arg1);
    	}

    	@Override
    	public void restoreState(Parcelable arg0, ClassLoader arg1) {
    		
    	}

    	@Override
    	public Parcelable saveState() {
    		return null;
    	}

    	@Override
    	public void startUpdate(View arg0) {}
    }

	 /**
	  * Falls back to 0 when no set has the icon id, so an unknown id selects the first page.
	  */
	 int getViewIndex(int faceResId) {
    	List<IEmotion> list = EmotionManager.getGiflist();
    	 for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getFaceIconId()==faceResId){
				return i;
			}
		}
    	 return 0;
	}
}
