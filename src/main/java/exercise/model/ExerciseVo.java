/*
 * Serializable exercise record whose public fields are set directly. parseIdString derives
 * parsedIds from idString. The boolean helpers read type, parsedIds, tags and unit to classify the
 * exercise. copy builds a separate instance so either one can be changed without touching the
 * other, with the exceptions noted on it.
 */
package exercise.model;

import android.text.TextUtils;

import app.cache.WorkoutData2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 基本信息
 */
public class ExerciseVo implements Serializable {
    // 运动id
    public int id;

    // 名称
    public String name;

    // 动作简介
    public String introduce;

    // 单位，s 表示秒
    public String unit;

    // 动作图
    public String imagePath;

    // 动作视频
    public String videoUrl;

    // 是否是左右运动
    public boolean alternation;

    // 速度
    public int speed;

    // wm 速度
    public int wmSpeed;

    // 以 "-" 分隔的 id 字符串
    public String idString;

    // 运动类型
    public int type;

    // met 值
    public double metValue;

    // 一秒消耗大卡
    public double caloriesPerSec;

    // 一个动作所需要的时间 s
    public double durationSec;

    // 是否可用
    public boolean enabled;

    // 附加数据
    public WorkoutData2 extra;

    // 难易程度
    public int level;

    // tag
    public List<String> tags;

    // 备注
    public String remark;

    // 所有idStr 解析出来的id，合集
    public List<Integer> parsedIds;

    // 肌肉
    public List<Integer> muscleIds;

    // 器材
    public List<Integer> equipmentIds;

    // 类型 id
    public List<Integer> typeIds;

    // 难易程度 id
    public List<Integer> levelIds;

    // 教练指导
    public List<GuideTips> coachTips;

    // 获益
    public List<GuideTips> benefit;

    // 组合分类
    public List<ExerciseItem> pairs = new ArrayList<>();

    // 公共动作 组数分解
    public List<ExerciseItem> extraPairs = new ArrayList<>();

    /**
     * Copies numbers and strings directly and rebuilds each non-null list with new containers.
     * GuideTips and ExerciseItem entries are recreated one by one, while the Integer lists only
     * need addAll because Integers are immutable. Null lists other than pairs and extraPairs stay
     * null in the copy.
     */
    public ExerciseVo copy() {
        ExerciseVo vo = new ExerciseVo();
        vo.id = this.id;
        vo.name = this.name;
        vo.introduce = this.introduce;
        vo.unit = this.unit;
        vo.imagePath = this.imagePath;
        vo.videoUrl = this.videoUrl;
        vo.alternation = this.alternation;
        vo.speed = this.speed;
        vo.wmSpeed = this.wmSpeed;
        vo.idString = this.idString;
        vo.type = this.type;
        vo.metValue = this.metValue;
        vo.caloriesPerSec = this.caloriesPerSec;
        vo.durationSec = this.durationSec;
        vo.enabled = this.enabled;
        vo.level = this.level;
        // tags is assigned by reference, so the copy and this object share the same list.
        vo.tags = this.tags;
        vo.remark = this.remark;
        if (this.benefit != null) {
            vo.benefit = new ArrayList<>();
            for (GuideTips b: this.benefit) {
                GuideTips gt = new GuideTips(b.getType(), b.getTips());
                vo.benefit.add(gt);
            }
        }
        if (this.coachTips != null) {
            vo.coachTips = new ArrayList<>();
            for (GuideTips b: this.coachTips) {
                GuideTips gt = new GuideTips(b.getType(), b.getTips());
                vo.coachTips.add(gt);
            }
        }
        if (this.parsedIds != null) {
            vo.parsedIds = new ArrayList<>();
            vo.parsedIds.addAll(this.parsedIds);
        }
        if (this.typeIds != null) {
            vo.typeIds = new ArrayList<>();
            vo.typeIds.addAll(this.typeIds);
        }
        if (this.levelIds != null) {
            vo.levelIds = new ArrayList<>();
            vo.levelIds.addAll(this.levelIds);
        }
        // If pairs or extraPairs is null here, the copy keeps the empty list from its own field
        // initializer rather than null.
        if (this.pairs != null) {
            vo.pairs = new ArrayList<>();
            for (ExerciseItem item: this.pairs) {
                ExerciseItem copp = new ExerciseItem();
                copp.label = item.label;
                copp.count = item.count;
                vo.pairs.add(copp);
            }
        }
        if (this.extraPairs != null) {
            vo.extraPairs = new ArrayList<>();
            for (ExerciseItem item: this.extraPairs) {
                ExerciseItem copp = new ExerciseItem();
                copp.label = item.label;
                copp.count = item.count;
                vo.extraPairs.add(copp);
            }
        }
        if (this.muscleIds != null) {
            vo.muscleIds = new ArrayList<>();
            vo.muscleIds.addAll(this.muscleIds);
        }
        if (this.equipmentIds != null) {
            vo.equipmentIds = new ArrayList<>();
            vo.equipmentIds.addAll(this.equipmentIds);
        }
        if (this.extra != null) {
            // extra is rebuilt from its JSON form through the WorkoutData2 constructor, not
            // shared.
            vo.extra = new WorkoutData2(this.extra.getJson());
        }
        return vo;
    }

    // 是否包含标签 13 或 17
    public boolean hasTag() {
        // Null tags give false, and tags are matched as exact strings.
        return this.tags != null && (this.tags.contains("13") || this.tags.contains("17"));
    }

    // 类型 0 时看解析出的 id 是否包含 5，否则看类型是否为 8
    public boolean isSpecialType() {
        if (this.type == 0) {
            // parsedIds is filled only by parseIdString or by direct assignment; a null or empty
            // list gives false.
            if (this.parsedIds != null && this.parsedIds.size() > 0) {
                return this.parsedIds.contains(5);
            }
            return false;
        }
        return this.type == 8;
    }


    // A both-sides exercise plays its clip twice per repetition
    public boolean isDoubleDuration() {
        return alternation;
    }

    // 是否以秒计数
    public boolean isSecondsUnit() {
        // The check is case-sensitive: only exactly "s" counts, and null, empty or "S" give false.
        return !TextUtils.isEmpty(unit) && TextUtils.equals("s", unit);
    }

    // 更新解析出来的id
    public void parseIdString() {
        // Each call replaces parsedIds with a new list, so a null or empty idString leaves it
        // empty, not null.
        parsedIds = new ArrayList<>();
        // This is checked first because splitting "-1" on "-" gives an empty piece and "1", which
        // would store 1 instead of -1.
        if (TextUtils.equals("-1", this.idString)) {
            this.parsedIds.add(-1);
            return;
        }
        if (!TextUtils.isEmpty(this.idString)) {
            // For example, "3-05-x-" splits into "3", "05" and "x", because split drops trailing
            // empty pieces, and yields 3 and 5. "x" fails isDigitsOnly and is skipped.
            String[] ids = this.idString.split("-");
            if (ids != null && ids.length > 0) {
                for (String id: ids) {
                    if (!TextUtils.isEmpty(id)) {
                        if (TextUtils.isDigitsOnly(id)) {
                            // A digits-only piece beyond int range makes Integer.parseInt throw
                            // NumberFormatException.
                            int itemId = Integer.parseInt(id);
                            this.parsedIds.add(itemId);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // Includes only a subset of the fields.
        return "ExerciseVo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", introduce='" + introduce + '\'' +
                ", unit='" + unit + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", alternation=" + alternation +
                ", speed=" + speed +
                ", wmSpeed=" + wmSpeed +
                ", coachTips=" + coachTips +
                ", benefit=" + benefit +
                '}';
    }
}
