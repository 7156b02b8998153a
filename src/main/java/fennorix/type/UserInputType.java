/*
 * Holds a set of optional user fields and writes them out as a GraphQL input object through
 * Apollo's InputFieldMarshaller. Values enter through the nested Builder. The Builder starts every
 * field as an absent Input and replaces a field whenever its setter is called. build copies the
 * twenty current Inputs into an immutable UserInputType. The marshaller then walks the fields in
 * declaration order and writes only those whose Input is defined, so a field that was never set is
 * left out, while one set to null is sent as an explicit null.
 */
package fennorix.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Instances are immutable: every field is final and only the package-private constructor sets
 * them, normally from Builder.build.
 */
public final class UserInputType {
  /**
   * Each field keeps an Input rather than a bare value, so marshal can tell a field that was never
   * given (defined false) from one given as null (defined true, value null).
   */
  private final Input<String> id;

  private final Input<Long> city_id;

  private final Input<String> first_name;

  private final Input<String> last_name;

  private final Input<String> email;

  private final Input<String> phone;

  private final Input<String> address;

  private final Input<String> about;

  private final Input<String> gender;

  private final Input<String> password;

  private final Input<Boolean> admin;

  private final Input<Boolean> shop;

  private final Input<Boolean> workshop;

  private final Input<Boolean> active;

  private final Input<String> latitude;

  private final Input<String> longitude;

  private final Input<String> remember_token;

  private final Input<String> token;

  private final Input<String> created_at;

  private final Input<String> updated_at;

  /**
   * There is no null check here, so each argument must be a non-null Input. Builder guarantees
   * this by starting from Input.absent() and checking its Input setters. A null argument would
   * make the matching getter and marshal throw NullPointerException.
   */
  UserInputType(Input<String> id, Input<Long> city_id, Input<String> first_name, Input<String> last_name, Input<String> email, Input<String> phone, Input<String> address, Input<String> about, Input<String> gender, Input<String> password, Input<Boolean> admin, Input<Boolean> shop, Input<Boolean> workshop, Input<Boolean> active, Input<String> latitude, Input<String> longitude, Input<String> remember_token, Input<String> token, Input<String> created_at, Input<String> updated_at) {
    this.id = id;
    this.city_id = city_id;
    this.first_name = first_name;
    this.last_name = last_name;
    this.email = email;
    this.phone = phone;
    this.address = address;
    this.about = about;
    this.gender = gender;
    this.password = password;
    this.admin = admin;
    this.shop = shop;
    this.workshop = workshop;
    this.active = active;
    this.latitude = latitude;
    this.longitude = longitude;
    this.remember_token = remember_token;
    this.token = token;
    this.created_at = created_at;
    this.updated_at = updated_at;
  }

  /**
   * Returns null both when id was never set and when it was set to null; the getter drops the
   * defined flag, and only marshal acts on that difference.
   */
  @Nullable
  public String id() {
    return this.id.value;
  }

  @Nullable
  public Long city_id() {
    return this.city_id.value;
  }

  @Nullable
  public String first_name() {
    return this.first_name.value;
  }

  @Nullable
  public String last_name() {
    return this.last_name.value;
  }

  @Nullable
  public String email() {
    return this.email.value;
  }

  @Nullable
  public String phone() {
    return this.phone.value;
  }

  @Nullable
  public String address() {
    return this.address.value;
  }

  @Nullable
  public String about() {
    return this.about.value;
  }

  @Nullable
  public String gender() {
    return this.gender.value;
  }

  @Nullable
  public String password() {
    return this.password.value;
  }

  /**
   * The Boolean getters return a boxed value, so unboxing the result into a boolean throws
   * NullPointerException when the field is absent or null.
   */
  @Nullable
  public Boolean admin() {
    return this.admin.value;
  }

  @Nullable
  public Boolean shop() {
    return this.shop.value;
  }

  @Nullable
  public Boolean workshop() {
    return this.workshop.value;
  }

  @Nullable
  public Boolean active() {
    return this.active.value;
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
  public String remember_token() {
    return this.remember_token.value;
  }

  @Nullable
  public String token() {
    return this.token.value;
  }

  @Nullable
  public String created_at() {
    return this.created_at.value;
  }

  @Nullable
  public String updated_at() {
    return this.updated_at.value;
  }

  /**
   * Each call returns a fresh Builder with every field absent, so builders are never shared
   * between callers.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call makes a new anonymous marshaller that reads the enclosing object's final fields when
   * marshal runs; since those fields never change, repeated marshalling writes the same output.
   */
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Worked example: builder().first_name("a").email(null).build() leaves id absent, so this
        // block is skipped; first_name is written as "a", email as null, and the other eighteen
        // fields are omitted entirely.
        if (UserInputType.this.id.defined) {
          // id goes through writeCustom with CustomType.ID instead of writeString, so the writer
          // handles it as the schema's custom ID scalar; a null value is handed on as null.
          writer.writeCustom("id", CustomType.ID, UserInputType.this.id.value != null ? UserInputType.this.id.value : null);
        }
        if (UserInputType.this.city_id.defined) {
          // city_id may be defined with a null value, in which case the writer receives null
          // rather than a number.
          writer.writeLong("city_id", UserInputType.this.city_id.value);
        }
        if (UserInputType.this.first_name.defined) {
          writer.writeString("first_name", UserInputType.this.first_name.value);
        }
        if (UserInputType.this.last_name.defined) {
          writer.writeString("last_name", UserInputType.this.last_name.value);
        }
        if (UserInputType.this.email.defined) {
          writer.writeString("email", UserInputType.this.email.value);
        }
        if (UserInputType.this.phone.defined) {
          writer.writeString("phone", UserInputType.this.phone.value);
        }
        if (UserInputType.this.address.defined) {
          writer.writeString("address", UserInputType.this.address.value);
        }
        if (UserInputType.this.about.defined) {
          writer.writeString("about", UserInputType.this.about.value);
        }
        if (UserInputType.this.gender.defined) {
          writer.writeString("gender", UserInputType.this.gender.value);
        }
        if (UserInputType.this.password.defined) {
          writer.writeString("password", UserInputType.this.password.value);
        }
        if (UserInputType.this.admin.defined) {
          // The Boolean is passed boxed, so a defined null reaches the writer as null, not as
          // false.
          writer.writeBoolean("admin", UserInputType.this.admin.value);
        }
        if (UserInputType.this.shop.defined) {
          writer.writeBoolean("shop", UserInputType.this.shop.value);
        }
        if (UserInputType.this.workshop.defined) {
          writer.writeBoolean("workshop", UserInputType.this.workshop.value);
        }
        if (UserInputType.this.active.defined) {
          writer.writeBoolean("active", UserInputType.this.active.value);
        }
        if (UserInputType.this.latitude.defined) {
          writer.writeString("latitude", UserInputType.this.latitude.value);
        }
        if (UserInputType.this.longitude.defined) {
          writer.writeString("longitude", UserInputType.this.longitude.value);
        }
        if (UserInputType.this.remember_token.defined) {
          writer.writeString("remember_token", UserInputType.this.remember_token.value);
        }
        if (UserInputType.this.token.defined) {
          writer.writeString("token", UserInputType.this.token.value);
        }
        if (UserInputType.this.created_at.defined) {
          writer.writeString("created_at", UserInputType.this.created_at.value);
        }
        // updated_at is written last, so the writer sees fields in the same order as the
        // declarations above, whatever order the Builder setters were called in.
        if (UserInputType.this.updated_at.defined) {
          writer.writeString("updated_at", UserInputType.this.updated_at.value);
        }
      }
    };
  }

  /**
   * Builder holds mutable Input references; each setter replaces one and returns this so calls can
   * chain, and the last call for a given field wins.
   */
  public static final class Builder {
    /**
     * Starting from Input.absent() means a field with no setter call stays undefined and marshal
     * leaves it out.
     */
    private Input<String> id = Input.absent();

    private Input<Long> city_id = Input.absent();

    private Input<String> first_name = Input.absent();

    private Input<String> last_name = Input.absent();

    private Input<String> email = Input.absent();

    private Input<String> phone = Input.absent();

    private Input<String> address = Input.absent();

    private Input<String> about = Input.absent();

    private Input<String> gender = Input.absent();

    private Input<String> password = Input.absent();

    private Input<Boolean> admin = Input.absent();

    private Input<Boolean> shop = Input.absent();

    private Input<Boolean> workshop = Input.absent();

    private Input<Boolean> active = Input.absent();

    private Input<String> latitude = Input.absent();

    private Input<String> longitude = Input.absent();

    private Input<String> remember_token = Input.absent();

    private Input<String> token = Input.absent();

    private Input<String> created_at = Input.absent();

    private Input<String> updated_at = Input.absent();

    /**
     * Package-private, so outside code obtains a Builder only through UserInputType.builder().
     */
    Builder() {
    }

    /**
     * Input.fromNullable marks the field defined even for a null argument, so id(null) makes
     * marshal send id as an explicit null rather than omit it.
     */
    public Builder id(@Nullable String id) {
      this.id = Input.fromNullable(id);
      return this;
    }

    /**
     * A primitive long argument is auto-boxed; calling city_id(null) is not the same as never
     * calling it, because the first sends an explicit null and the second sends nothing.
     */
    public Builder city_id(@Nullable Long city_id) {
      this.city_id = Input.fromNullable(city_id);
      return this;
    }

    public Builder first_name(@Nullable String first_name) {
      this.first_name = Input.fromNullable(first_name);
      return this;
    }

    public Builder last_name(@Nullable String last_name) {
      this.last_name = Input.fromNullable(last_name);
      return this;
    }

    public Builder email(@Nullable String email) {
      this.email = Input.fromNullable(email);
      return this;
    }

    public Builder phone(@Nullable String phone) {
      this.phone = Input.fromNullable(phone);
      return this;
    }

    public Builder address(@Nullable String address) {
      this.address = Input.fromNullable(address);
      return this;
    }

    public Builder about(@Nullable String about) {
      this.about = Input.fromNullable(about);
      return this;
    }

    public Builder gender(@Nullable String gender) {
      this.gender = Input.fromNullable(gender);
      return this;
    }

    public Builder password(@Nullable String password) {
      this.password = Input.fromNullable(password);
      return this;
    }

    public Builder admin(@Nullable Boolean admin) {
      this.admin = Input.fromNullable(admin);
      return this;
    }

    public Builder shop(@Nullable Boolean shop) {
      this.shop = Input.fromNullable(shop);
      return this;
    }

    public Builder workshop(@Nullable Boolean workshop) {
      this.workshop = Input.fromNullable(workshop);
      return this;
    }

    public Builder active(@Nullable Boolean active) {
      this.active = Input.fromNullable(active);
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

    public Builder remember_token(@Nullable String remember_token) {
      this.remember_token = Input.fromNullable(remember_token);
      return this;
    }

    public Builder token(@Nullable String token) {
      this.token = Input.fromNullable(token);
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
     * Sets the initial value to the input field {@code id}
     */
    public Builder idInput(@Nonnull Input<String> id) {
      // Unlike id(String), this takes a whole Input, so passing Input.absent() returns the field
      // to the omitted state; a null Input reference makes checkNotNull throw NullPointerException
      // with the message "id == null".
      this.id = Utils.checkNotNull(id, "id == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code city_id}
     */
    public Builder city_idInput(@Nonnull Input<Long> city_id) {
      this.city_id = Utils.checkNotNull(city_id, "city_id == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code first_name}
     */
    public Builder first_nameInput(@Nonnull Input<String> first_name) {
      this.first_name = Utils.checkNotNull(first_name, "first_name == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code last_name}
     */
    public Builder last_nameInput(@Nonnull Input<String> last_name) {
      this.last_name = Utils.checkNotNull(last_name, "last_name == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code email}
     */
    public Builder emailInput(@Nonnull Input<String> email) {
      this.email = Utils.checkNotNull(email, "email == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code phone}
     */
    public Builder phoneInput(@Nonnull Input<String> phone) {
      this.phone = Utils.checkNotNull(phone, "phone == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code address}
     */
    public Builder addressInput(@Nonnull Input<String> address) {
      this.address = Utils.checkNotNull(address, "address == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code about}
     */
    public Builder aboutInput(@Nonnull Input<String> about) {
      this.about = Utils.checkNotNull(about, "about == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code gender}
     */
    public Builder genderInput(@Nonnull Input<String> gender) {
      this.gender = Utils.checkNotNull(gender, "gender == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code password}
     */
    public Builder passwordInput(@Nonnull Input<String> password) {
      this.password = Utils.checkNotNull(password, "password == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code admin}
     */
    public Builder adminInput(@Nonnull Input<Boolean> admin) {
      this.admin = Utils.checkNotNull(admin, "admin == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code shop}
     */
    public Builder shopInput(@Nonnull Input<Boolean> shop) {
      this.shop = Utils.checkNotNull(shop, "shop == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code workshop}
     */
    public Builder workshopInput(@Nonnull Input<Boolean> workshop) {
      this.workshop = Utils.checkNotNull(workshop, "workshop == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code active}
     */
    public Builder activeInput(@Nonnull Input<Boolean> active) {
      this.active = Utils.checkNotNull(active, "active == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code latitude}
     */
    public Builder latitudeInput(@Nonnull Input<String> latitude) {
      this.latitude = Utils.checkNotNull(latitude, "latitude == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code longitude}
     */
    public Builder longitudeInput(@Nonnull Input<String> longitude) {
      this.longitude = Utils.checkNotNull(longitude, "longitude == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code remember_token}
     */
    public Builder remember_tokenInput(@Nonnull Input<String> remember_token) {
      // Like every Input-taking setter, this stores the Input exactly as given, defined flag
      // included, so the caller decides directly whether marshal writes the field.
      this.remember_token = Utils.checkNotNull(remember_token, "remember_token == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code token}
     */
    public Builder tokenInput(@Nonnull Input<String> token) {
      this.token = Utils.checkNotNull(token, "token == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code created_at}
     */
    public Builder created_atInput(@Nonnull Input<String> created_at) {
      this.created_at = Utils.checkNotNull(created_at, "created_at == null");
      return this;
    }

    /**
     * Sets the initial value to the input field {@code updated_at}
     */
    public Builder updated_atInput(@Nonnull Input<String> updated_at) {
      this.updated_at = Utils.checkNotNull(updated_at, "updated_at == null");
      return this;
    }

    /**
     * build passes the current Inputs to the constructor; later setter calls assign new references
     * in the builder and do not alter an object already built, so one builder can produce several
     * variants.
     */
    public UserInputType build() {
      return new UserInputType(id, city_id, first_name, last_name, email, phone, address, about, gender, password, admin, shop, workshop, active, latitude, longitude, remember_token, token, created_at, updated_at);
    }
  }
}
