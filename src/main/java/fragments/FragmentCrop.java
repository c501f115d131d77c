/*
 * Shows an image item's bitmap in a crop view with a fixed aspect ratio, and lets the user turn
 * either the crop box or the image. On save it cuts the chosen area out of the full bitmap and
 * returns it to the calling screen. onViewCreated binds the views and starts a CropLoader thread,
 * which fills bitmap, scale and downscaled and sets the ratio through ImageFitter and
 * AspectRatioApplier. Saving runs on a worker thread that cuts the crop, estimates its size in the
 * original image's pixels, and checks it against the print size. It then posts a runnable that
 * picks the receiver from G.action. The factory used decides whether elementId or imagePosition
 * identifies the result.
 */
package fragments;

import activities.ActivityCalendarPageDetails;
import activities.ActivityPhotobookPageDetails;
import activities.ActivitySinglePageProductDetails;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import application.G;

import com.axprint.app.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import controllers.TwoButton;

import dialogs.DialogWarning;

import handlers.HandlerLoading;
import handlers.HandlerPrintSize;

import models.ImageItem;

public class FragmentCrop extends Fragment {
    public ImageItem item;
    public CropImageView cropView;
    public TwoButton twoButton;
    public Bitmap bitmap;
    /**
     * ratioSwapped tells whether the crop view currently uses Y:X rather than the item's X:Y.
     * downscaled is true when the view shows a copy divided by scale, so crop points must be
     * multiplied back to reach the full bitmap.
     */
    public boolean ratioSwapped = false, downscaled = false;
    public ImageView rotateCropButton;
    public ImageView rotateImageButton;
    /**
     * scale divides the full bitmap for display; it is 3 until ImageFitter sets it to 1 for a
     * bitmap that fits the display. rotation starts at 0 and, once the image is turned, holds 90
     * to 360 degrees.
     */
    public int elementId, imagePosition, scale = 3, rotation = 0;
    public HandlerLoading loadingHandler;
    /**
     * sizeInvalid is set on each save from the print size check. warningRequired is true only when
     * that failure must be confirmed in a dialog before the crop is returned.
     */
    public boolean sizeInvalid = false;
    public DialogWarning warningDialog;
    public boolean warningRequired = false;

    /**
     * The id arrives as text and is parsed, so a non-numeric id throws NumberFormatException here.
     * elementId is what the save step passes to the page and product detail activities.
     */
    public static FragmentCrop newInstance(ImageItem imageItem, String elementID) {
        FragmentCrop f = new FragmentCrop();
        Bundle b = new Bundle();
        b.putSerializable("IMAGE_ITEM", imageItem);
        b.putInt("ELEMENT_ID", Integer.parseInt(elementID));
        f.setArguments(b);

        return f;
    }

    /**
     * imagePosition is what the save step passes to the pre-order fragment to say which image was
     * cropped.
     */
    public static FragmentCrop newInstance(ImageItem imageItem, int IMAGE_POSITION) {
        FragmentCrop f = new FragmentCrop();
        Bundle b = new Bundle();
        b.putSerializable("IMAGE_ITEM", imageItem);
        b.putInt("IMAGE_POSITION", IMAGE_POSITION);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only when present, so a missing key leaves its field at the default:
        // null item, 0 for the ids. onViewCreated reads the item's ratio, so it needs IMAGE_ITEM.
        if (getArguments() != null) {
            if (getArguments().containsKey("IMAGE_ITEM"))
                item = (ImageItem) getArguments().getSerializable("IMAGE_ITEM");

            if (getArguments().containsKey("IMAGE_POSITION"))
                imagePosition = getArguments().getInt("IMAGE_POSITION");

            if (getArguments().containsKey("ELEMENT_ID"))
                elementId = getArguments().getInt("ELEMENT_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        G.currentFragmentTag = getTag();

        // Must run before the loader thread and listeners below, because both use cropView and the
        // buttons it looks up.
        bindViews(view);

        loadingHandler = new HandlerLoading(getActivity(), view.findViewById(R.id.frmParent), Gravity.BOTTOM);

        // The ratio is captured once here; the rotate-crop listener and CropLoader both use these
        // same two values.
        int ratioX = item.getAspectRatioX();
        int ratioY = item.getAspectRatioY();

        // The bitmap is loaded off the UI thread; the rotate and save handlers use bitmap, so they
        // depend on that load having finished.
        new Thread(new CropLoader(this, ratioX, ratioY))
                .start();

        rotateCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two orders. With a 2:3 item that AspectRatioApplier left
                // unswapped, the first tap gives 3:2 and the next gives 2:3 again.
                if (!ratioSwapped) {
                    cropView.setAspectRatio(ratioY, ratioX);
                    ratioSwapped = true;
                } else {
                    cropView.setAspectRatio(ratioX, ratioY);
                    ratioSwapped = false;
                }
            }
        });

        rotateImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rotation goes 90, 180, 270, 360, then wraps to 90. The save step only tests
                // rotation % 180, which is 0 after two or four turns.
                if (rotation == 360) {
                    rotation = 90;
                } else {
                    rotation += 90;
                }
                // The full bitmap itself is replaced by a copy turned a further 90 degrees, so
                // turns build on each other and width and height swap: 4000x3000 becomes
                // 3000x4000.
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

                // The shown copy is divided by scale whatever downscaled says. With scale 3, a
                // 3000x4000 bitmap shows as 1000x1333; with scale 1 it shows at full size.
                cropView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale, false));
            }
        });

        twoButton.addListener(new TwoButton.ButtonClickListener() {
            @Override
            public void onLeftButtonClickListener() {
                // Cancel pops this fragment at once and returns nothing.
                getFragmentManager().popBackStackImmediate();
            }

            @Override
            public void onRightButtonClickListener() {
                // The crop work runs on a new thread; everything that touches dialogs, the loader
                // or the receivers is done in a runnable posted to G.HANDLER.
                new Thread(() -> {
                    try {
                        // The points are the box corners as x,y pairs (top-left, top-right,
                        // bottom-right, bottom-left) in the pixels of the bitmap shown in the
                        // view. So points[0],points[1] is the top-left corner, and points[5] and
                        // points[7] are bottom edges.
                        final float[] points = cropView.getCropPoints();

                        final Bitmap croppedBitmap;

                        // Each shown coordinate is cut to int, then multiplied by scale. A box at
                        // (100, 50) sized 300x200 with scale 3 cuts (300, 150) sized 900x600 from
                        // the full bitmap.
                        if (downscaled) {
                            croppedBitmap = Bitmap.createBitmap(bitmap,
                                    ((int) points[0]) * scale,
                                    ((int) points[1]) * scale,
                                    ((int) (points[2] - points[0])) * scale,
                                    ((int) (points[5] - points[1])) * scale);
                        } else {
                            // When not downscaled, ImageFitter also set scale to 1, so the shown
                            // bitmap is the full one and the points address it directly.
                            croppedBitmap = Bitmap.createBitmap(bitmap,
                                    (int) points[0],
                                    (int) points[1],
                                    (int) (points[2] - points[0]),
                                    (int) (points[5] - points[1]));
                        }

                        // Multiplied before dividing to keep integer precision: a 500-pixel crop
                        // on a 1000-pixel shown bitmap (bitmap / scale) with a 4000-pixel original
                        // gives 2000. The crop size here is in shown-bitmap coordinates.
                        int originalWidth = (((int) (points[2] - points[0])) * (rotation % 180 != 0 ? item.getOriginalHeight() : item.getOriginalWidth())) / (bitmap.getWidth() / scale);
                        // After 90 or 270 degrees of turning, the shown width corresponds to the
                        // original height, so the two original sides are swapped in the
                        // proportion.
                        int originalHeight = (((int) (points[7] - points[1])) * (rotation % 180 != 0 ? item.getOriginalWidth() : item.getOriginalHeight())) / (bitmap.getHeight() / scale);

                        // The box is handed on in the full bitmap's pixels, as the editors read
                        // it back: the shown points times scale (1 when not downscaled).
                        for (int i = 0; i < points.length; i++) {
                            points[i] *= scale;
                        }
                        // Taken after the scaling loop, so the width and height are in the same
                        // full-bitmap pixels as points[0] and points[1].
                        final float cropWidth = points[2] - points[0];
                        final float cropHeight = points[7] - points[1];

                            G.HANDLER.post(() -> {
                                int action = G.action;
                                // The page and product actions check against the item itself and
                                // never ask. sizeInvalid is then only passed on to the receiving
                                // activity. Any other action checks the item's print size and
                                // product type instead.
                                if (action == G.ACTION_PHOTO_BOOK) {
                                    sizeInvalid = !HandlerPrintSize.isValid(item, originalWidth, originalHeight);
                                    warningRequired = false;
                                }
                                else if (action == G.ACTION_CALENDAR) {
                                    sizeInvalid = !HandlerPrintSize.isValid(item, originalWidth, originalHeight);
                                    warningRequired = false;
                                }
                                else if (action == G.ACTION_FRAME) {
                                    sizeInvalid = !HandlerPrintSize.isValid(item, originalWidth, originalHeight);
                                    warningRequired = false;
                                }
                                else if (action == G.ACTION_CHASIS || action == G.ACTION_MAGNET) {
                                    sizeInvalid = !HandlerPrintSize.isValid(item, originalWidth, originalHeight);
                                    warningRequired = false;
                                } else {
                                    sizeInvalid = !HandlerPrintSize.isValid(item.getPrintSize(), item.getProductType(), originalWidth, originalHeight);
                                    warningRequired = sizeInvalid;
                                }

                                // only the pre-order flow asks before accepting an undersized crop
                                if (warningRequired) {
                                    // The first listener accepts the undersized crop and returns
                                    // it to the pre-order fragment found by its tag. The second
                                    // only closes the dialog, leaving the user on this screen to
                                    // adjust the box.
                                    warningDialog = new DialogWarning(G.currentActivity,
                                            v1 -> {
                                                warningDialog.cancelDialog();

                                                loadingHandler.startLoading(getString(R.string.loading_crop));

                                                FragmentPreOrder fragmentPreOrder = (FragmentPreOrder) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_PRE_ORDER");
                                                fragmentPreOrder.setImageCropedParams(imagePosition, croppedBitmap, points[0], points[1], cropWidth, cropHeight, rotation);
                                                getActivity().getSupportFragmentManager().popBackStack();

                                                loadingHandler.endLoading();
                                            },
                                            v1 -> {
                                                warningDialog.cancelDialog();
                                            });

                                    // Touching outside cannot dismiss it, so the user must pick
                                    // one of the two buttons.
                                    warningDialog.setCanceledOnTouchOutside(false);

                                    warningDialog.setWarningText(getString(R.string.invalid_size_desc));
                                    warningDialog.setBtnOkText(getString(R.string.invalid_size_continue));
                                    warningDialog.setBtnCancelText(getString(R.string.invalid_size_cancel));

                                    warningDialog.show();
                                } else {
                                    loadingHandler.startLoading(getString(R.string.loading_crop));

                                    // The hosting activity is cast to the class that matches the
                                    // action. For a calendar, G.currentClassName chooses between
                                    // two classes; if it names neither, nothing is delivered,
                                    // though the fragment is still popped.
                                    if (action == G.ACTION_PHOTO_BOOK) {
                                        ((ActivityPhotobookPageDetails) getActivity()).setImageCropedParams(elementId, croppedBitmap, points[0], points[1], cropWidth, cropHeight, rotation, sizeInvalid);
                                    } else if (action == G.ACTION_CALENDAR) {
                                        if (G.currentClassName.equals("ActivityCalendarPageDetails"))
                                            ((ActivityCalendarPageDetails) getActivity()).setImageCropedParams(elementId, croppedBitmap, points[0], points[1], cropWidth, cropHeight, rotation, sizeInvalid);
                                        else if (G.currentClassName.equals("ActivitySinglePageProductDetails"))
                                            ((ActivitySinglePageProductDetails) getActivity()).setImageCropedParams(elementId, croppedBitmap, points[0], points[1], cropWidth, cropHeight, rotation, sizeInvalid);
                                    } else if (action == G.ACTION_FRAME || action == G.ACTION_CHASIS || action == G.ACTION_MAGNET) {
                                        ((ActivitySinglePageProductDetails) getActivity()).setImageCropedParams(elementId, croppedBitmap, points[0], points[1], cropWidth, cropHeight, rotation, sizeInvalid);
                                    } else {
                                        FragmentPreOrder fragmentPreOrder = (FragmentPreOrder) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_PRE_ORDER");
                                        fragmentPreOrder.setImageCropedParams(imagePosition, croppedBitmap, points[0], points[1], cropWidth, cropHeight, rotation);
                                    }
                                    // Unlike cancel, this uses the queued popBackStack, so removal
                                    // happens after this runnable returns and after endLoading.
                                    getActivity().getSupportFragmentManager().popBackStack();

                                    loadingHandler.endLoading();
                                }
                            });

                    } catch (Exception e) {
                        // Any failure is only printed, for example a box reaching past the
                        // bitmap's edge, which createBitmap rejects. No runnable is posted and the
                        // crop screen stays open.
                        e.printStackTrace();
                    }
                }).start();
            }
        });
    }

    /**
     * Makes the crop box single-touch with a fixed ratio, so only the ratio set later by
     * AspectRatioApplier or the rotate button applies.
     */
    public final void bindViews(View view) {
        cropView = view.findViewById(R.id.cropImageView);
        cropView.setMultiTouchEnabled(false);
        cropView.setFixedAspectRatio(true);
        twoButton = view.findViewById(R.id.btnED);
        rotateCropButton = view.findViewById(R.id.imgRotateCropper);
        rotateImageButton = view.findViewById(R.id.imgRoteteImage);

        twoButton.getTxtRight().setText(getString(R.string.save));
        twoButton.getTxtLeft().setText(getString(R.string.cancel));

        int action = G.action;
        // Exactly one rotate button is visible. The listed actions get image rotation; every other
        // action gets crop-box rotation, the only path that toggles ratioSwapped.
        if (action == G.ACTION_PHOTO_BOOK || action == G.ACTION_POLORAID || action == G.ACTION_CALENDAR ||
                action == G.ACTION_MAGNET || action == G.ACTION_CHASIS || action == G.ACTION_FRAME) {
            rotateCropButton.setVisibility(View.GONE);
            rotateImageButton.setVisibility(View.VISIBLE);
        } else {
            rotateCropButton.setVisibility(View.VISIBLE);
            rotateImageButton.setVisibility(View.GONE);
        }

    }

    public ImageItem getItem() {
        return item;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public CropImageView getCropView() {
        return cropView;
    }

    public int getScale() {
        return scale;
    }

    /**
     * ImageFitter sets this to 1 when the bitmap fits the display; otherwise the default 3 stays
     * and is used as the divisor.
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Read by the save step to decide whether crop points are multiplied by scale.
     */
    public void setDownscaled(boolean downscaled) {
        this.downscaled = downscaled;
    }

    public void setRatioSwapped(boolean ratioSwapped) {
        this.ratioSwapped = ratioSwapped;
    }
}
