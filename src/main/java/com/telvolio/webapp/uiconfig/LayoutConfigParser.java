/*
 * Builds a LayoutConfig from the compiled layout_config XML resource in a single pull-parser pass.
 * Start tags of section elements raise boolean flags, and item tags append a fresh object to the
 * matching list; end tags lower those flags again. Each text event is routed, by the flags and by
 * the name of the most recent start tag, to one of the apply helpers, which write it onto the
 * section or onto the last item appended. Because items are always filled through the list's last
 * element, an item's fields must come after its own start tag and before the next sibling item
 * starts.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.modes.BottomMenu;
import com.telvolio.webapp.modes.FloatMenuItem;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LayoutConfigParser {
    /**
     * Returns the filled config, or null when the resource cannot be parsed or read; anything
     * built before the failure is discarded. Unknown tags add nothing, but their text is still
     * offered, under their own name, to every helper whose section flag is set.
     */
    public static LayoutConfig parse(Context context) {
        LayoutConfig layoutConfig = new LayoutConfig();
        // Each flag is true only between the start and end tag of the element it is named after,
        // and the flags together decide which helper receives a text event.
        boolean isBottomConfig = false;
        boolean isLeftConfig = false;
        boolean isTopLeftMenu = false;
        boolean isTopRightMenu = false;
        boolean isMenuItem = false;
        boolean isTopRightMenuItem = false;
        boolean isTopLeftMenuItem = false;
        boolean isLeftItem = false;
        boolean isBottomItem = false;
        boolean isSubMenu = false;
        // Name of the most recent start tag; end tags do not reset it, so text is always
        // attributed to the last element opened.
        String name = null;
        try {
            // getXml returns a parser over the compiled form of the XML resource packaged with the
            // app.
            XmlResourceParser parser = context.getResources().getXml(R.xml.layout_config);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ("bottomConfig".equals(name)) {
                            isBottomConfig = true;
                        }
                        // A bottomItem counts only inside bottomConfig; anywhere else it adds no
                        // item and leaves isBottomItem false.
                        if ("bottomItem".equals(name) && isBottomConfig) {
                            layoutConfig.getBottomConfig().getBottomItems().add(new LayoutItem());
                            isBottomItem = true;

                        }
                        // subMenu (title, url) inside a bottomItem: the tab's sub-menu (function 10)
                        if ("subMenu".equals(name) && isBottomItem) {
                            // Appends a BottomMenu to the sub-menu list of the last bottom item,
                            // which is the one currently open. Example: for
                            // <bottomItem><name>Home</name><subMenu><title>News</title></subMenu></bottomItem>,
                            // item 0 gets the name Home and its sub-menu 0 gets the title News.
                            layoutConfig.getBottomConfig().getBottomItems().get(layoutConfig.getBottomConfig().getBottomItems().size() - 1).getSubMenus().add(new BottomMenu());
                            isSubMenu = true;
                        }
                        if ("leftConfig".equals(name)) {
                            isLeftConfig = true;
                        }
                        // Unlike bottomItem, leftItem is appended even outside leftConfig, but its
                        // text is applied only while isLeftConfig is true.
                        if ("leftItem".equals(name)) {
                            layoutConfig.getLeftConfig().getItems().add(new LayoutItem());
                            isLeftItem = true;
                        }
                        if ("topLeftMenu".equals(name)) {
                            isTopLeftMenu = true;
                        }
                        if ("topLeftMenuItem".equals(name)) {
                            layoutConfig.getTopLeftMenu().getItems().add(new LayoutItem());
                            isTopLeftMenuItem = true;
                        }
                        if ("topRightMenu".equals(name)) {
                            isTopRightMenu = true;
                        }
                        if ("topRightMenuItem".equals(name)) {
                            layoutConfig.getTopRightMenu().getItems().add(new LayoutItem());
                            isTopRightMenuItem = true;
                        }
                        // Float menu items are accepted at any depth; isMenuItem alone decides
                        // whether their text is applied.
                        if ("menuItem".equals(name)) {
                            layoutConfig.getFloatMenuItems().add(new FloatMenuItem());
                            isMenuItem = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // the last start tag name stays current for following text
                        String endName = parser.getName();
                        if ("bottomConfig".equals(endName)) {
                            isBottomConfig = false;
                        }
                        if ("bottomItem".equals(endName)) {
                            isBottomItem = false;
                        }
                        if ("subMenu".equals(endName)) {
                            isSubMenu = false;
                        }

                        if ("leftConfig".equals(endName)) {
                            isLeftConfig = false;
                        }
                        if ("leftItem".equals(endName)) {
                            isLeftItem = false;
                        }
                        if ("topLeftMenu".equals(endName)) {
                            isTopLeftMenu = false;
                        }
                        if ("topLeftMenuItem".equals(endName)) {
                            isTopLeftMenuItem = false;
                        }
                        if ("topRightMenu".equals(endName)) {
                            isTopRightMenu = false;
                        }
                        if ("topRightMenuItem".equals(endName)) {
                            isTopRightMenuItem = false;
                        }
                        if ("menuItem".equals(endName)) {
                            isMenuItem = false;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text arrives once per text node, and the helpers choose what to do with
                        // it from the current name.
                        String value = parser.getText();
                        // Sub-menu text is handled here, and the break skips the section helpers,
                        // so a title or url inside subMenu never overwrites the enclosing bottom
                        // item's own title or url.
                        if (isSubMenu) {
                            List<BottomMenu> subMenus = layoutConfig.getBottomConfig().getBottomItems().get(layoutConfig.getBottomConfig().getBottomItems().size() - 1).getSubMenus();
                            // Only title and url are read inside a subMenu; text under any other
                            // tag there is dropped.
                            if ("title".equals(name)) {
                                subMenus.get(subMenus.size() - 1).setTitle(value);
                            } else if ("url".equals(name)) {
                                subMenus.get(subMenus.size() - 1).setUrl(value);
                            }
                            break;
                        }
                        // These checks are not exclusive: text inside overlapping sections goes to
                        // every helper whose flag is set, and each helper matches the name against
                        // its own tag set.
                        if (isBottomConfig) {
                            applyBottomField(layoutConfig, isBottomItem, isBottomConfig, name, value);
                        }
                        if (isLeftConfig) {
                            applyLeftField(layoutConfig, isLeftItem, isLeftConfig, name, value);
                        }
                        if (isTopLeftMenu) {
                            applyTopLeftField(layoutConfig, isTopLeftMenuItem, isTopLeftMenu, name, value);
                        }
                        if (isTopRightMenu) {
                            applyTopRightField(layoutConfig, isTopRightMenuItem, isTopRightMenu, name, value);
                        }
                        if (isMenuItem) {
                            // Writes onto the last FloatMenuItem appended, which is the one opened
                            // by the current menuItem tag.
                            applyFloatField(isMenuItem, name, value, layoutConfig.getFloatMenuItems().get(layoutConfig.getFloatMenuItems().size() - 1));
                        }
                        break;
                    default:
                        break;
                }
                // next() advances to the following event; the loop ends when it reports
                // END_DOCUMENT.
                event = parser.next();
            }
            parser.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Any parse or read error turns the whole result into null, so callers must be ready
            // for a missing config.
            layoutConfig = null;
        } catch (IOException e) {
            e.printStackTrace();
            layoutConfig = null;
        }
        return layoutConfig;
    }

    /**
     * Applies one text value inside bottomConfig. Section-level fields are taken only outside any
     * bottomItem and only when the text is non-empty; item fields go to the last appended item.
     * Example: <defIndex>2</defIndex> directly under bottomConfig sets defIndex to 2, while
     * <defIndex>x</defIndex> prints the exception and leaves defIndex at 0.
     */
    private static void applyBottomField(LayoutConfig layoutConfig, boolean isBottomItem, boolean isBottomConfig, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (isBottomConfig && !isBottomItem) {

                if ("textNormalColor".equals(name)) {
                    layoutConfig.getBottomConfig().setTextNormalColor(value);
                } else if ("textPressColor".equals(name)) {
                    layoutConfig.getBottomConfig().setTextPressColor(value);
                } else if ("itemNormalColor".equals(name)) {
                    layoutConfig.getBottomConfig().setItemNormalColor(value);
                } else if ("itemPressColor".equals(name)) {
                    layoutConfig.getBottomConfig().setItemPressColor(value);
                } else if ("itemTextSize".equals(name)) {
                    layoutConfig.getBottomConfig().setItemTextSize(value);
                } else if ("viewHeight".equals(name)) {
                    layoutConfig.getBottomConfig().setViewHeight(value);
                } else if ("defIndex".equals(name)) {
                    try {
                        layoutConfig.getBottomConfig().setDefIndex(Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // Item fields skip the empty-text check above, so an empty value is passed to
        // applyBottomItemField as it is.
        if (isBottomItem) {
            applyBottomItemField(name, value, layoutConfig.getBottomConfig().getBottomItems().get
                    (layoutConfig.getBottomConfig().getBottomItems().size() - 1));
        }
    }

    /**
     * The top-left menu colours use the tags backgroundColorL and textColorL, which keeps them
     * apart from the right menu's tags; menu items reuse the left-item field mapping.
     */
    private static void applyTopLeftField(LayoutConfig layoutConfig, boolean isTopLeftMenuItem,
                                          boolean isTopLeftMenu, String name, String value) {
        if (!TextUtils.isEmpty(value) && isTopLeftMenu) {
            if ("backgroundColorL".equals(name)) {
                layoutConfig.getTopLeftMenu().setBackgroundColor(value);
            } else if ("textColorL".equals(name)) {
                layoutConfig.getTopLeftMenu().setTextColor(value);
            }
        }
        // Item text goes to the most recently appended top-left item.
        if (isTopLeftMenuItem) {
            applyLeftItemField(name, value, layoutConfig.getTopLeftMenu().getItems().get(layoutConfig.getTopLeftMenu().getItems().size() - 1));
        }
    }

    /**
     * Mirror of applyTopLeftField that uses the R-suffixed colour tags backgroundColorR and
     * textColorR and writes to the top-right menu and its last item.
     */
    private static void applyTopRightField(LayoutConfig layoutConfig, boolean isTopRightMenuItem,
                                           boolean isTopRightMenu, String name, String value) {
        if (!TextUtils.isEmpty(value) && isTopRightMenu) {
            if ("backgroundColorR".equals(name)) {
                layoutConfig.getTopRightMenu().setBackgroundColor(value);
            } else if ("textColorR".equals(name)) {
                layoutConfig.getTopRightMenu().setTextColor(value);
            }
        }
        if (isTopRightMenuItem) {
            applyLeftItemField(name, value, layoutConfig.getTopRightMenu().getItems().get(layoutConfig.getTopRightMenu().getItems().size() - 1));
        }
    }

    /**
     * Applies one text value inside leftConfig. The four colour tags set LeftConfig fields even
     * inside a leftItem, while divider, rightIcon and textSize set LeftConfig only outside items;
     * inside an item, those three reach the item through applyLeftItemField instead.
     */
    private static void applyLeftField(LayoutConfig layoutConfig, boolean isLeftItem, boolean isLeftConfig, String name, String value) {
        if (!TextUtils.isEmpty(value) && isLeftConfig) {
            if ("textNormalColor".equals(name)) {
                if (TextUtils.isEmpty(value)) {
                    value = "#ffffff";
                }
                layoutConfig.getLeftConfig().setTextNormalColor(value);
            } else if ("textPressColor".equals(name)) {
                if (TextUtils.isEmpty(value)) {
                    value = "#ffffff";
                }
                layoutConfig.getLeftConfig().setTextPressColor(value);
            } else if ("itemNormalColor".equals(name)) {
                layoutConfig.getLeftConfig().setItemNormalColor(value);
            } else if ("itemPressColor".equals(name)) {
                layoutConfig.getLeftConfig().setItemPressColor(value);
            } else if ("divider".equals(name) && !isLeftItem) {
                layoutConfig.getLeftConfig().setDivider(value);
            } else if ("rightIcon".equals(name) && !isLeftItem) {
                layoutConfig.getLeftConfig().setRightIcon(value);
            } else if ("textSize".equals(name) && !isLeftItem) {
                if (TextUtils.isEmpty(value)) {
                    value = "14";
                }
                layoutConfig.getLeftConfig().setTextSize(value);
            } else if ("textLocation".equals(name)) {
                if (TextUtils.isEmpty(value)) {
                    value = "left";
                }
                LayoutItem item = layoutConfig.getLeftConfig().getItems().get(layoutConfig.getLeftConfig().getItems().size() - 1);
                item.setTextLocation(value);
            }
        }
        // Empty item text is not filtered here; applyLeftItemField receives it unchanged.
        if (isLeftItem) {
            applyLeftItemField(name, value, layoutConfig.getLeftConfig().getItems().get
                    (layoutConfig.getLeftConfig().getItems().size() - 1));
        }
    }

    /**
     * Sets the float button's fields from the btnFunction, btnImage and btnJs tags; empty text and
     * any other tag leave the item unchanged.
     */
    private static void applyFloatField(boolean isMenuItem, String name, String value, FloatMenuItem floatMenuItem) {
        if (isMenuItem) {
            if (!TextUtils.isEmpty(value)) {
                if ("btnFunction".equals(name)) {
                    floatMenuItem.setBtnFunction(value);
                } else if ("btnImage".equals(name)) {
                    floatMenuItem.setBtnImage(value);
                } else if ("btnJs".equals(name)) {
                    floatMenuItem.setBtnJs(value);
                }
            }
        }
    }

    /**
     * Maps bottom item tags onto a LayoutItem. Unlike the left mapping, it covers the per-item
     * text colours, btnFunction and bottomItemClickEvent, and it leaves out divider, rightIcon,
     * functionFlag and textSize.
     */
    private static void applyBottomItemField(String name, String value, LayoutItem bottomItem) {
        if ("style".equals(name)) {
            // style must be an integer string; otherwise Integer.parseInt throws a
            // NumberFormatException, which parse does not catch.
            bottomItem.setStyle(Integer.parseInt(value));
        } else if ("name".equals(name)) {
            bottomItem.setName(value);
        } else if ("iconNormal".equals(name)) {
            bottomItem.setIconNormal(value);
        } else if ("iconPress".equals(name)) {
            bottomItem.setIconPress(value);
        } else if ("textNormalColor".equals(name)) {
            bottomItem.setTextNormalColor(value);
        } else if ("textPressColor".equals(name)) {
            bottomItem.setTextPressColor(value);
        } else if ("url".equals(name)) {
            bottomItem.setUrl(value);
        } else if ("title".equals(name)) {
            bottomItem.setTitle(value);
        } else if ("btnFunction".equals(name)) {
            bottomItem.setBtnFunction(value);
        } else if ("bottomItemClickEvent".equals(name)) {
            bottomItem.setBottomItemClickEvent(value);
        }

    }

    /**
     * Maps the item tags shared by left items and both top menus onto a LayoutItem; a name that
     * matches none of them leaves the item unchanged.
     */
    private static void applyLeftItemField(String name, String value, LayoutItem leftItem) {
        if ("style".equals(name)) {
            leftItem.setStyle(Integer.parseInt(value));
        } else if ("name".equals(name)) {
            leftItem.setName(value);
        } else if ("iconNormal".equals(name)) {
            leftItem.setIconNormal(value);
        } else if ("iconPress".equals(name)) {
            leftItem.setIconPress(value);
        } else if ("url".equals(name)) {
            leftItem.setUrl(value);
        } else if ("title".equals(name)) {
            leftItem.setTitle(value);
        } else if ("functionFlag".equals(name)) {
            leftItem.setFunctionFlag(value);
        } else if ("divider".equals(name)) {
            leftItem.setDivider(value);
        } else if ("rightIcon".equals(name)) {
            leftItem.setRightIcon(value);
        } else if ("textSize".equals(name)) {
            leftItem.setTextSize(value);
        }

    }
}
