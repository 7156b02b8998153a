/*
 * Holds the twenty-one optional fields of a product input object and serializes them through
 * Apollo's input-field writer for GraphQL operation variables. Each field is an Input that keeps
 * "not set", "set to null" and "set to a value" apart. A caller gets a Builder from builder(),
 * sets fields with the plain or Input-taking setters, and calls build(). The instance's
 * marshaller() then writes each defined field under its schema name in declaration order and skips
 * the rest. Instances have no setters, so a change means building a new one.
 */
package fennorix.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings("javadoc")
public final class ProductInputType {

  /**
   * id is held as a String but is marshalled as the ID custom scalar, not as a plain string.
   */
  private final Input<String> id;

  /**
   * The six Long id fields from country_id to year_id are all written with writeLong. Because they
   * share a type, the compiler cannot catch two of them being swapped in a positional call.
   */
  private final Input<Long> country_id;

  private final Input<Long> user_id;

  private final Input<Long> service_id;

  private final Input<Long> brand_id;

  private final Input<Long> car_model_id;

  private final Input<Long> year_id;

  private final Input<String> name;

  private final Input<String> slug;

  private final Input<String> description;

  private final Input<String> phone;

  /**
   * price is the only Double field and the only one written with writeDouble.
   */
  private final Input<Double> price;

  /**
   * latitude and longitude are held and sent as strings, not numbers, so any numeric formatting is
   * left to the caller.
   */
  private final Input<String> latitude;

  private final Input<String> longitude;

  private final Input<String> disable_reason;

  /**
   * The four Boolean flags are boxed, so each can be absent, explicitly null, true or false.
   */
  private final Input<Boolean> display_chat;

  private final Input<Boolean> delivery;

  private final Input<Boolean> pay_on_delivery;

  private final Input<Boolean> disable;

  private final Input<String> created_at;

  private final Input<String> updated_at;

  /**
   * Package-private; Builder.build() is the caller shown, and it passes arguments by position.
   * This parameter order must therefore stay in step with that call. Many neighbouring parameters
   * share a type (six Longs, ten Strings, four Booleans), so a swap would compile and send values
   * under the wrong names.
   */
  ProductInputType(Input<String> id, Input<Long> country_id, Input<Long> user_id,
      Input<Long> service_id, Input<Long> brand_id, Input<Long> car_model_id,
      Input<Long> year_id, Input<String> name, Input<String> slug, Input<String> description,
      Input<String> phone, Input<Double> price, Input<String> latitude, Input<String> longitude,
      Input<String> disable_reason, Input<Boolean> display_chat, Input<Boolean> delivery,
      Input<Boolean> pay_on_delivery, Input<Boolean> disable, Input<String> created_at,
      Input<String> updated_at) {
    this.id = id;
    this.country_id = country_id;
    this.user_id = user_id;
    this.service_id = service_id;
    this.brand_id = brand_id;
    this.car_model_id = car_model_id;
    this.year_id = year_id;
    this.name = name;
    this.slug = slug;
    this.description = description;
    this.phone = phone;
    this.price = price;
    this.latitude = latitude;
    this.longitude = longitude;
    this.disable_reason = disable_reason;
    this.display_chat = display_chat;
    this.delivery = delivery;
    this.pay_on_delivery = pay_on_delivery;
    this.disable = disable;
    this.created_at = created_at;
    this.updated_at = updated_at;
  }

  /**
   * Like every getter here, returns null both for a field never set and for one set to an explicit
   * null; only the marshaller's output shows the difference.
   */
  @Nullable
  public String id() {
    return this.id.value;
  }

  @Nullable
  public Long country_id() {
    return this.country_id.value;
  }

  @Nullable
  public Long user_id() {
    return this.user_id.value;
  }

  @Nullable
  public Long service_id() {
    return this.service_id.value;
  }

  @Nullable
  public Long brand_id() {
    return this.brand_id.value;
  }

  @Nullable
  public Long car_model_id() {
    return this.car_model_id.value;
  }

  @Nullable
  public Long year_id() {
    return this.year_id.value;
  }

  @Nullable
  public String name() {
    return this.name.value;
  }

  @Nullable
  public String slug() {
    return this.slug.value;
  }

  @Nullable
  public String description() {
    return this.description.value;
  }

  @Nullable
  public String phone() {
    return this.phone.value;
  }

  /**
   * Returns the boxed Double, so unboxing a null result into a double throws a
   * NullPointerException.
   */
  @Nullable
  public Double price() {
    return this.price.value;
  }

  @Nullable
  public String latitude() {
    return this.latitude.value;
  }

  @Nullable
  public String longitude() {
    return this.longitude.value;
  }

  @Nullable
  public String disable_reason() {
    return this.disable_reason.value;
  }

  @Nullable
  public Boolean display_chat() {
    return this.display_chat.value;
  }

  @Nullable
  public Boolean delivery() {
    return this.delivery.value;
  }

  @Nullable
  public Boolean pay_on_delivery() {
    return this.pay_on_delivery.value;
  }

  /**
   * Null when absent or explicitly null, so compare against Boolean.TRUE rather than unboxing.
   */
  @Nullable
  public Boolean disable() {
    return this.disable.value;
  }

  @Nullable
  public String created_at() {
    return this.created_at.value;
  }

  @Nullable
  public String updated_at() {
    return this.updated_at.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The returned marshaller reads this instance's fields each time marshal runs and writes them in
   * declaration order, each guarded by its Input's defined flag. For example, an instance built
   * with name("A") and disable(null) writes "name" as A and "disable" as null, and nothing else.
   */
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      @SuppressWarnings({"CheckReturnValue", "NullableProblems"})
      public void marshal(InputFieldWriter writer) throws IOException {
        // The ternary yields the id value, or null when it is null, and writeCustom sends it as
        // the ID scalar.
        if (ProductInputType.this.id.defined) {
          writer.writeCustom("id", CustomType.ID, ProductInputType.this.id.value != null ? ProductInputType.this.id.value : null);
        }
        if (ProductInputType.this.country_id.defined) {
          writer.writeLong("country_id", ProductInputType.this.country_id.value);
        }
        if (ProductInputType.this.user_id.defined) {
          writer.writeLong("user_id", ProductInputType.this.user_id.value);
        }
        if (ProductInputType.this.service_id.defined) {
          writer.writeLong("service_id", ProductInputType.this.service_id.value);
        }
        if (ProductInputType.this.brand_id.defined) {
          writer.writeLong("brand_id", ProductInputType.this.brand_id.value);
        }
        if (ProductInputType.this.car_model_id.defined) {
          writer.writeLong("car_model_id", ProductInputType.this.car_model_id.value);
        }
        if (ProductInputType.this.year_id.defined) {
          writer.writeLong("year_id", ProductInputType.this.year_id.value);
        }
        if (ProductInputType.this.name.defined) {
          writer.writeString("name", ProductInputType.this.name.value);
        }
        if (ProductInputType.this.slug.defined) {
          writer.writeString("slug", ProductInputType.this.slug.value);
        }
        if (ProductInputType.this.description.defined) {
          writer.writeString("description", ProductInputType.this.description.value);
        }
        if (ProductInputType.this.phone.defined) {
          writer.writeString("phone", ProductInputType.this.phone.value);
        }
        // writeDouble receives the boxed value, so an explicit null price arrives as null, not as
        // zero.
        if (ProductInputType.this.price.defined) {
          writer.writeDouble("price", ProductInputType.this.price.value);
        }
        if (ProductInputType.this.latitude.defined) {
          writer.writeString("latitude", ProductInputType.this.latitude.value);
        }
        if (ProductInputType.this.longitude.defined) {
          writer.writeString("longitude", ProductInputType.this.longitude.value);
        }
        if (ProductInputType.this.disable_reason.defined) {
          writer.writeString("disable_reason", ProductInputType.this.disable_reason.value);
        }
        // Each Boolean flag is written with writeBoolean under its own name, and only defined
        // flags appear.
        if (ProductInputType.this.display_chat.defined) {
          writer.writeBoolean("display_chat", ProductInputType.this.display_chat.value);
        }
        if (ProductInputType.this.delivery.defined) {
          writer.writeBoolean("delivery", ProductInputType.this.delivery.value);
        }
        if (ProductInputType.this.pay_on_delivery.defined) {
          writer.writeBoolean("pay_on_delivery", ProductInputType.this.pay_on_delivery.value);
        }
        if (ProductInputType.this.disable.defined) {
          writer.writeBoolean("disable", ProductInputType.this.disable.value);
        }
        if (ProductInputType.this.created_at.defined) {
          writer.writeString("created_at", ProductInputType.this.created_at.value);
        }
        if (ProductInputType.this.updated_at.defined) {
          writer.writeString("updated_at", ProductInputType.this.updated_at.value);
        }
      }
    };
  }

  /**
   * Mirrors the instance fields. Every one starts as Input.absent(), so builder().build() with no
   * setter calls produces an instance whose marshaller writes nothing.
   */
  public static final class Builder {
    private Input<String> id = Input.absent();

    private Input<Long> country_id = Input.absent();

    private Input<Long> user_id = Input.absent();

    private Input<Long> service_id = Input.absent();

    private Input<Long> brand_id = Input.absent();

    private Input<Long> car_model_id = Input.absent();

    private Input<Long> year_id = Input.absent();

    private Input<String> name = Input.absent();

    private Input<String> slug = Input.absent();

    private Input<String> description = Input.absent();

    private Input<String> phone = Input.absent();

    private Input<Double> price = Input.absent();

    private Input<String> latitude = Input.absent();

    private Input<String> longitude = Input.absent();

    private Input<String> disable_reason = Input.absent();

    private Input<Boolean> display_chat = Input.absent();

    private Input<Boolean> delivery = Input.absent();

    private Input<Boolean> pay_on_delivery = Input.absent();

    private Input<Boolean> disable = Input.absent();

    private Input<String> created_at = Input.absent();

    private Input<String> updated_at = Input.absent();

    Builder() {
    }

    /**
     * The plain setters wrap the argument with Input.fromNullable, which marks the field defined
     * even for null. Calling the same setter twice keeps only the last value.
     */
    public Builder id(@Nullable String id) {
      this.id = Input.fromNullable(id);
      return this;
    }

    public Builder country_id(@Nullable Long country_id) {
      this.country_id = Input.fromNullable(country_id);
      return this;
    }

    public Builder user_id(@Nullable Long user_id) {
      this.user_id = Input.fromNullable(user_id);
      return this;
    }

    public Builder service_id(@Nullable Long service_id) {
      this.service_id = Input.fromNullable(service_id);
      return this;
    }

    public Builder brand_id(@Nullable Long brand_id) {
      this.brand_id = Input.fromNullable(brand_id);
      return this;
    }

    public Builder car_model_id(@Nullable Long car_model_id) {
      this.car_model_id = Input.fromNullable(car_model_id);
      return this;
    }

    public Builder year_id(@Nullable Long year_id) {
      this.year_id = Input.fromNullable(year_id);
      return this;
    }

    public Builder name(@Nullable String name) {
      this.name = Input.fromNullable(name);
      return this;
    }

    public Builder slug(@Nullable String slug) {
      this.slug = Input.fromNullable(slug);
      return this;
    }

    public Builder description(@Nullable String description) {
      this.description = Input.fromNullable(description);
      return this;
    }

    public Builder phone(@Nullable String phone) {
      this.phone = Input.fromNullable(phone);
      return this;
    }

    /**
     * price(null) makes the field defined with a null value, so the marshaller writes "price" as
     * null instead of omitting it.
     */
    public Builder price(@Nullable Double price) {
      this.price = Input.fromNullable(price);
      return this;
    }

    public Builder latitude(@Nullable String latitude) {
      this.latitude = Input.fromNullable(latitude);
      return this;
    }

    public Builder longitude(@Nullable String longitude) {
      this.longitude = Input.fromNullable(longitude);
      return this;
    }

    public Builder disable_reason(@Nullable String disable_reason) {
      this.disable_reason = Input.fromNullable(disable_reason);
      return this;
    }

    public Builder display_chat(@Nullable Boolean display_chat) {
      this.display_chat = Input.fromNullable(display_chat);
      return this;
    }

    public Builder delivery(@Nullable Boolean delivery) {
      this.delivery = Input.fromNullable(delivery);
      return this;
    }

    public Builder pay_on_delivery(@Nullable Boolean pay_on_delivery) {
      this.pay_on_delivery = Input.fromNullable(pay_on_delivery);
      return this;
    }

    public Builder disable(@Nullable Boolean disable) {
      this.disable = Input.fromNullable(disable);
      return this;
    }

    public Builder created_at(@Nullable String created_at) {
      this.created_at = Input.fromNullable(created_at);
      return this;
    }

    public Builder updated_at(@Nullable String updated_at) {
      this.updated_at = Input.fromNullable(updated_at);
      return this;
    }

    /**
     * The Input-taking setters accept a prepared Input, such as Input.absent() to clear a field
     * set earlier. A null argument throws a NullPointerException with the message shown, so no
     * builder field is ever null.
     */
    public Builder idInput(@Nonnull Input<String> id) {
      this.id = Utils.checkNotNull(id, "id == null");
      return this;
    }

    public Builder country_idInput(@Nonnull Input<Long> country_id) {
      this.country_id = Utils.checkNotNull(country_id, "country_id == null");
      return this;
    }

    public Builder user_idInput(@Nonnull Input<Long> user_id) {
      this.user_id = Utils.checkNotNull(user_id, "user_id == null");
      return this;
    }

    public Builder service_idInput(@Nonnull Input<Long> service_id) {
      this.service_id = Utils.checkNotNull(service_id, "service_id == null");
      return this;
    }

    public Builder brand_idInput(@Nonnull Input<Long> brand_id) {
      this.brand_id = Utils.checkNotNull(brand_id, "brand_id == null");
      return this;
    }

    public Builder car_model_idInput(@Nonnull Input<Long> car_model_id) {
      this.car_model_id = Utils.checkNotNull(car_model_id, "car_model_id == null");
      return this;
    }

    public Builder year_idInput(@Nonnull Input<Long> year_id) {
      this.year_id = Utils.checkNotNull(year_id, "year_id == null");
      return this;
    }

    public Builder nameInput(@Nonnull Input<String> name) {
      this.name = Utils.checkNotNull(name, "name == null");
      return this;
    }

    public Builder slugInput(@Nonnull Input<String> slug) {
      this.slug = Utils.checkNotNull(slug, "slug == null");
      return this;
    }

    public Builder descriptionInput(@Nonnull Input<String> description) {
      this.description = Utils.checkNotNull(description, "description == null");
      return this;
    }

    public Builder phoneInput(@Nonnull Input<String> phone) {
      this.phone = Utils.checkNotNull(phone, "phone == null");
      return this;
    }

    public Builder priceInput(@Nonnull Input<Double> price) {
      this.price = Utils.checkNotNull(price, "price == null");
      return this;
    }

    public Builder latitudeInput(@Nonnull Input<String> latitude) {
      this.latitude = Utils.checkNotNull(latitude, "latitude == null");
      return this;
    }

    public Builder longitudeInput(@Nonnull Input<String> longitude) {
      this.longitude = Utils.checkNotNull(longitude, "longitude == null");
      return this;
    }

    public Builder disable_reasonInput(@Nonnull Input<String> disable_reason) {
      this.disable_reason = Utils.checkNotNull(disable_reason, "disable_reason == null");
      return this;
    }

    public Builder display_chatInput(@Nonnull Input<Boolean> display_chat) {
      this.display_chat = Utils.checkNotNull(display_chat, "display_chat == null");
      return this;
    }

    public Builder deliveryInput(@Nonnull Input<Boolean> delivery) {
      this.delivery = Utils.checkNotNull(delivery, "delivery == null");
      return this;
    }

    public Builder pay_on_deliveryInput(@Nonnull Input<Boolean> pay_on_delivery) {
      this.pay_on_delivery = Utils.checkNotNull(pay_on_delivery, "pay_on_delivery == null");
      return this;
    }

    public Builder disableInput(@Nonnull Input<Boolean> disable) {
      this.disable = Utils.checkNotNull(disable, "disable == null");
      return this;
    }

    public Builder created_atInput(@Nonnull Input<String> created_at) {
      this.created_at = Utils.checkNotNull(created_at, "created_at == null");
      return this;
    }

    public Builder updated_atInput(@Nonnull Input<String> updated_at) {
      this.updated_at = Utils.checkNotNull(updated_at, "updated_at == null");
      return this;
    }

    /**
     * Builds from the current Input references. The setters reassign builder fields and never
     * modify a built object, so later calls on the same builder leave instances already built
     * unchanged. The argument list must match the constructor's parameter order exactly, since
     * many arguments share a type.
     */
    public ProductInputType build() {
      return new ProductInputType(id, country_id, user_id, service_id, brand_id, car_model_id, year_id, name, slug, description, phone, price, latitude, longitude, disable_reason, display_chat, delivery, pay_on_delivery, disable, created_at, updated_at);
    }
  }
}
