/*
 * Lets the user pick a sticker from category lists, custom SourceFragment sources or the system
 * image picker, then applies it to an image-sticker layer. The horizontal list holds category and
 * custom entries. A category fills the RecyclerView, and a custom entry shows the fragment tagged
 * "CUSTOM_STICKERS_FRAGMENT_TAG" plus its id in the container. The panel listens to the
 * UiConfigSticker sticker lists so a changed selected category is clicked again, and receives
 * images from fragments through onImageSource. Every choice ends in applySticker, which either
 * replaces the source of the layer captured at attach or creates a new layer.
 */
package ly.img.android.pesdk.ui.panels;

import license.AppContext;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import license.MediaType;
import license.StringIds;

import java.util.List;

import asset.StickerAsset;
import app.ui.support.MediaPickerIntents;
import sticker2.SourceFragment;
import sticker2.StickerSelectedListener;
import stickerui.StickerIds;
import stickerui.StickerLayouts;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.EditorBaseActivity;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateSticker;
import ly.img.android.pesdk.ui.panels.item.ClickableItem;
import ly.img.android.pesdk.ui.panels.item.CategoryItem;
import ly.img.android.pesdk.ui.panels.item.CustomStickerItem;
import ly.img.android.pesdk.ui.panels.item.ImagePickItem;
import ly.img.android.pesdk.ui.panels.item.StickerItem;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ThreadUtils;
import app.ui.support.VisibilityAnimatorListener;

import itemids.ColorPickerIds;

public class StickerToolPanel extends AbstractToolPanel implements PanelItemAdapter.OnItemClickListener<ClickableItem>, DataSourceArrayList.Listener, StickerSelectedListener
{
    /**
     * Shared by all instances; each onAttached sets its data, type and MIME extra again, and
     * openImagePicker launches a copy.
     */
    public static Intent imagePickIntent = MediaPickerIntents.imagePickIntent(false);
    private static final int layoutId = StickerLayouts.stickerToolPanel;
    private PanelItemAdapter horizontalAdapter;
    private PanelItemAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private HorizontalListView horizontalList;
    private FragmentContainerView fragmentContainer;
    private DraggableExpandView expandView;
    /**
     * Blocks a second sticker-item tap until the first one is applied to an existing layer. It is
     * cleared in applySticker and in onDetached.
     */
    private boolean awaitingImagePick = false;

    private LayerListSettings layerListSettings;
    private UiConfigSticker uiConfigSticker;
    private UiStateSticker uiStateSticker;
    private AssetConfig assetConfig;
    /**
     * Captured once in onAttached; applySticker uses it to choose between replacing a source and
     * creating a layer.
     */
    private ImageStickerLayerSettings imageStickerSettings;

    /**
     * Constructor of the Panel
     *
     * @param stateHandler The state where the state should be taken from
     */
    @Keep
    public StickerToolPanel(StateHandler stateHandler)
    {
        super(stateHandler);

        // The state models are fetched once here and reused for the panel's lifetime.
        assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
        layerListSettings = stateHandler.getSettingsModel(LayerListSettings.class);
        uiConfigSticker = stateHandler.getSettingsModel(UiConfigSticker.class);
        uiStateSticker = stateHandler.getStateModel(UiStateSticker.class);
    }


    /**
     * Same body as expandForCustomList: both only open the expand view.
     */
    private void expandForStickerList()
    {
        expandView.open();
    }

    private void expandForCustomList()
    {
        expandView.open();
    }

    private void onImagePicked(int resCode, Intent dataIntent)
    {
        // Results other than RESULT_OK, such as a cancelled pick, are ignored without a message.
        if (resCode == Activity.RESULT_OK)
        {
            // Only URIs that MediaType classifies as IMAGE become stickers; any other type shows
            // the unsupported-format toast.
            if (MediaType.getType(dataIntent.getData()) == MediaType.IMAGE)
            {
                final StickerAsset stickerAsset = StickerAsset.fromUri(dataIntent.getData());

                StateHandler stateHandler = getStateHandler();
                // The asset is registered in AssetConfig and a StickerItem for it is added to
                // UiConfigSticker before it is applied.
                stateHandler.getSettings(AssetConfig.class).addAssets(stickerAsset);
                stateHandler.getSettings(UiConfigSticker.class).addStickerItem(StickerItem.createItem(stickerAsset));

                // applySticker touches views such as expandView, so it is posted to the main
                // thread.
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable()
                {
                    @Override
                    public void run()
                    {
                        applySticker(stickerAsset);
                    }
                });
            }
            else
            {
                // Show error message
                Toast.makeText(AppContext.getAppContext(), StringIds.unsupportedImageFormat,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void notifyCustomFragments()
    {
        // Tells every SourceFragment currently held by the fragment manager that its source is
        // reset.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments)
        {
            if (fragment instanceof SourceFragment)
            {
                SourceFragment currentFragment = (SourceFragment) fragment;
                currentFragment.onSourceReset();
            }
        }
    }

    /**
     * Detaching rather than removing keeps the fragments in the manager, so findCustomFragment can
     * attach them again later. Passing null detaches every custom fragment, and at most one
     * transaction is committed.
     */
    private void removeCustomFragmentsExcept(Fragment customFragment)
    {
        FragmentTransaction transaction = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments)
        {
            if (fragment != customFragment && fragment.getTag() != null && fragment.getTag().contains("CUSTOM_STICKERS_FRAGMENT_TAG"))
            {
                if (transaction == null)
                {
                    transaction = fragmentManager.beginTransaction();
                }
                transaction.detach(fragment);
            }
        }

        if (transaction != null)
        {
            transaction.commit();
        }
    }

    /**
     * Unlike removeCustomFragmentsExcept, this removes the fragments, so a later tap on a custom
     * entry creates a new instance.
     */
    private void removeCustomStickerFragments()
    {
        FragmentTransaction transaction = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments)
        {
            if (fragment.getTag() != null && fragment.getTag().contains("CUSTOM_STICKERS_FRAGMENT_TAG"))
            {
                if (transaction == null)
                {
                    transaction = getSupportFragmentManager().beginTransaction();
                }
                transaction.remove(fragment);
            }
        }

        if (transaction != null)
            transaction.commit();
    }

    /**
     * Returns null when no fragment with this category's tag exists. The cast assumes that tag is
     * only ever used for SourceFragment.
     */
    private SourceFragment findCustomFragment(String categoryId)
    {
        // The tag must be built the same way as in onItemClick, where a new fragment is added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CUSTOM_STICKERS_FRAGMENT_TAG" + categoryId);

        return fragment == null ? null : (SourceFragment) fragment;
    }

    private ImageStickerLayerSettings getImageStickerSettings()
    {
        AbsLayerSettings layer = layerListSettings.getSelectedLayer();
        return layer instanceof ImageStickerLayerSettings ? (ImageStickerLayerSettings) layer : null;
    }

    @Override
    public void onItemAdded(List owner, int index)
    {

    }

    @Override
    public void onItemChanged(List owner, final int index)
    {
        // Waits 100 ms before refreshing the page at the changed index.
        horizontalList.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refreshSelectedPage(index);
            }
        }, 100);
    }

    private void refreshSelectedPage(int index)
    {
        // Only a change to the currently selected category matters: the entry is clicked and
        // selected again so its content reloads.
        if (uiStateSticker.getSelectedCategoryIndex() == index)
        {
            horizontalAdapter.clickPosition(index);
            horizontalAdapter.selectPosition(index);
        }
    }

    @Override
    public void onItemRemoved(List owner, int position)
    {

    }

    public void onItemRangeChanged(List owner, final int start, final int endTo)
    {
        horizontalList.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refreshPageRange(start, endTo);
            }
        }, 100);
    }

    @Override
    public void onListChanged(List owner)
    {

    }


    private void refreshPageRange(int startIndex, int endTo)
    {
        // The range is half-open, e.g. start 2 and endTo 5 refresh a selected index of 4 but not
        // 5.
        if (uiStateSticker.getSelectedCategoryIndex() >= startIndex && uiStateSticker.getSelectedCategoryIndex() < endTo)
        {
            horizontalAdapter.clickPosition(uiStateSticker.getSelectedCategoryIndex());
            horizontalAdapter.selectPosition(uiStateSticker.getSelectedCategoryIndex());
        }
    }

    @Override
    public void onItemRemove(List dataSourceArrayLists, int i)
    {

    }

    @Override
    public void onItemRangeInserted(List dataSourceArrayLists, int i, int i1)
    {

    }

    @Override
    public void onItemRangeRemoved(List dataSourceArrayLists, int i, int i1)
    {

    }

    @Override
    public void onItemRangeRemove(List dataSourceArrayLists, int i, int i1)
    {

    }

    /**
     * Both adapters report here, so one method handles category and custom entries as well as
     * sticker and picker items.
     */
    @Override
    public void onItemClick(ClickableItem item)
    {
        // Sticker taps are ignored while awaitingImagePick is set.
        if (!awaitingImagePick && item instanceof StickerItem)
        {
            // Set before applySticker, which clears it again in both branches; while it is set, a
            // sticker tap falls through to the other type checks.
            awaitingImagePick = true;
            StickerItem stickerItem = (StickerItem) item;
            StickerAsset sticker = stickerItem.resolveAsset(assetConfig.getAssetList(StickerAsset.class));
            applySticker(sticker);
        }
        else if (item instanceof ImagePickItem)
        {
            openImagePicker();
        }
        else if (item instanceof CategoryItem)
        {
            // A category shows the RecyclerView, hides the fragment container and detaches every
            // custom fragment before loading the category's items.
            recyclerView.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            removeCustomFragmentsExcept(null);
            int index = horizontalAdapter.getPositionOf(item);
            uiStateSticker.setSelectedCategoryIndex(index);

            // Scrolls back to the top so a new category does not open at the previous list's
            // offset.
            recyclerView.scrollToPosition(0);
            recyclerAdapter.setItems(((CategoryItem) item).getItems());
            if (expandView != null)
            {
                // Posted so the expand view opens after the visibility changes above are applied.
                expandView.post(() -> expandForStickerList());
            }
        }
        else if (item instanceof CustomStickerItem)
        {
            // Reuses the fragment stored under this entry's tag, if one exists; otherwise a new
            // one is created below.
            SourceFragment fragment = findCustomFragment(item.getId());

            recyclerView.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.VISIBLE);

            int index = horizontalAdapter.getPositionOf(item);
            uiStateSticker.setSelectedCategoryIndex(index);

            if (fragment == null)
            {
                Class<? extends SourceFragment> fragmentCl = ((CustomStickerItem) item).getFragmentClass();
                try
                {
                    // newInstance needs an accessible no-argument constructor; any failure is
                    // printed and fragment stays null.
                    fragment = fragmentCl.newInstance();
                    // Registers the panel so the fragment can deliver its image through
                    // onImageSource.
                    fragment.setSourceListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .add(StickerIds.customStickerContainer, fragment, "CUSTOM_STICKERS_FRAGMENT_TAG" + item.getId())
                            .commit();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                getSupportFragmentManager().beginTransaction()
                        .attach(fragment)
                        .commit();
            }
            // Detaches the other custom fragments; if creation failed, fragment is null and all of
            // them are detached.
            removeCustomFragmentsExcept(fragment);
            if (expandView != null)
            {
                expandView.post(() -> expandForCustomList());
            }
        }
    }


    protected void openImagePicker()
    {
        EditorBaseActivity imgLyActivity = getActivity();

        // A fresh copy of the shared template intent is launched each time.
        Intent pickIntent = new Intent(imagePickIntent);
        try
        {
            // The callback sends the picker's result code and data to onImagePicked.
            imgLyActivity.startForResult(pickIntent, (resultCode, data) -> onImagePicked(resultCode, data));
        }
        catch (ActivityNotFoundException e)
        {
            // Shown when no activity can handle the pick intent.
            Toast.makeText(AppContext.getAppContext(), StringIds.noImagePickerFound,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onImageSource(ImageSource source)
    {
        // Images from a fragment are registered in AssetConfig but, unlike picker results, no
        // StickerItem is added to UiConfigSticker.
        final StickerAsset stickerAsset = StickerAsset.fromImageSource(source);
        getStateHandler().getSettings(AssetConfig.class).addAssets(stickerAsset);
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable()
        {
            @Override
            public void run()
            {
                applySticker(stickerAsset);
            }
        });
    }

    @Override
    protected Animator createExitAnimator(final View panel)
    {
        AnimatorSet animatorSet = new AnimatorSet();
        // Fades the panel out while sliding it down by the height of the horizontal list over 300
        // ms.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panel, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panel, "translationY", 0, horizontalList.getHeight())
        );
        animatorSet.addListener(new VisibilityAnimatorListener(panel));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Animator createShowAnimator(final View panel)
    {
        AnimatorSet animatorSet = new AnimatorSet();

        // The expand view starts half its own height below its rest position, e.g. 300 px for a
        // 600 px view, while the horizontal list starts a full height below.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(horizontalList, "alpha", 0, 1),
                ObjectAnimator.ofFloat(expandView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(horizontalList, "translationY", horizontalList.getHeight(), 0),
                ObjectAnimator.ofFloat(expandView, "translationY", (expandView.getHeight() / 2f), 0)
        );

        animatorSet.addListener(new VisibilityAnimatorListener(horizontalList, expandView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings()
    {
        // Only LayerListSettings is registered as this panel's history target.
        return new Class[]{
                LayerListSettings.class,
        };
    }

    @Override
    protected int getLayoutResource()
    {
        return layoutId;
    }


    /**
     * Creates a new sticker layer
     *
     * @param stickerAsset The sticker which should be rendered to the new layer
     */
    public void createStickerLayer(StickerAsset stickerAsset)
    {
        StateHandler stateHandler = getStateHandler();

        // The new layer is added, made the selected layer, and recorded as a local history step.
        SpriteLayerSettings settings = stateHandler.createSettingsModel(ImageStickerLayerSettings.class, stickerAsset);
        layerListSettings.addLayer(settings);
        layerListSettings.setSelectedLayer(settings);
        saveLocalState();
    }

    @Override
    protected void onAttached(Context context, View view)
    {
        super.onAttached(context, view);
        // Clears custom fragments left in the manager from an earlier attach before the new views
        // are bound.
        removeCustomStickerFragments();

        // Updates the shared static intent on every attach.
        imagePickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        imagePickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});

        // A layer later made by createStickerLayer is not stored here, so further taps during the
        // same attach each create another layer.
        imageStickerSettings = getImageStickerSettings();

        recyclerView = view.findViewById(StickerIds.stickerList);
        horizontalList = view.findViewById(ColorPickerIds.horizontalList);
        expandView = view.findViewById(StickerIds.expandView);
        fragmentContainer = view.findViewById(StickerIds.customStickerContainer);

        DataSourceArrayList dataSource = uiConfigSticker.getStickerLists();
        // Registered on every attach and removed again in onDetached.
        dataSource.addListener(this);

        if (horizontalList != null)
        {
            horizontalAdapter = new PanelItemAdapter();
            horizontalAdapter.setItems(dataSource);
            horizontalAdapter.setItemClickListener(this);
            horizontalList.setAdapter(horizontalAdapter);
        }
        if (recyclerView != null)
        {
            recyclerAdapter = new PanelItemAdapter();
            recyclerAdapter.setItemClickListener(this);
            recyclerView.setAdapter(recyclerAdapter);
        }


        // Restore the last selected category, falling back to the first category entry
        AdapterItem firstItem = horizontalAdapter.getItemAt(uiStateSticker.getSelectedCategoryIndex());
        // Starts at the stored category index; if that entry is not a category or custom entry,
        // the loop scans from index 0 for the first one that is. For example, a stored index 3
        // holding an ImagePickItem and a CategoryItem at 0 picks item 0. If none qualifies, the
        // last item scanned is used. If the stored index yields null, nothing is clicked.
        int i = 0;
        while (firstItem != null && !(firstItem instanceof CategoryItem) && !(firstItem instanceof CustomStickerItem) && i < horizontalAdapter.getItemCount())
        {
            firstItem = horizontalAdapter.getItemAt(i++);
        }
        if (firstItem != null)
        {
            // Replays a tap on the chosen entry and marks it selected, so the stored category is
            // shown again.
            horizontalAdapter.onItemClicked(firstItem);
            horizontalAdapter.selectItem(firstItem);
        }
    }

    @Override
    protected int onBeforeDetach(View view, boolean animate)
    {
        // The layer selection is cleared only when the detach is animated.
        if (animate)
        {
            layerListSettings.setSelectedLayer(null);
        }
        return super.onBeforeDetach(view, animate);
    }

    @Override
    public void onDetach()
    {
        // Fragments are told their source is reset before they are removed.
        notifyCustomFragments();
        removeCustomStickerFragments();
    }

    @Override
    protected void onDetached()
    {
        // Resets the tap guard so the next attach starts unblocked, and stops listening to the
        // sticker lists.
        awaitingImagePick = false;
        uiConfigSticker.getStickerLists().removeListener(this);
    }

    /**
     * change currently selected sticker if one is selected, create a new one if no is current selected
     */
    public void applySticker(StickerAsset stickerAsset)
    {
        // With no image-sticker layer captured at attach, a new layer is created; otherwise the
        // captured layer's source is replaced asynchronously.
        if (imageStickerSettings == null)
        {
            createStickerLayer(stickerAsset);
            awaitingImagePick = false;
        }
        else
        {
            imageStickerSettings.setStickerSourceAsync(stickerAsset);
            // Stickers with the NO_OPTIONS mode get transparent solid and colorize colors, so no
            // tint from the previous sticker carries over.
            if (StickerAsset.StickerOptionMode.NO_OPTIONS.equals(stickerAsset.getOptionMode()))
            {
                imageStickerSettings.setSolidColor(Color.TRANSPARENT);
                imageStickerSettings.setColorizeColor(Color.TRANSPARENT);
            }
            awaitingImagePick = false;
        }
        // Collapses the expand view after each applied sticker.
        if (expandView != null)
        {
            expandView.close();
        }
    }
}
